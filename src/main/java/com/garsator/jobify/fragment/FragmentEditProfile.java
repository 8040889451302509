/*
 * Lets the user edit their profile: one inflated row for each entry of strings builds the first
 * name, last name, contact and birthday fields, filled from the Session profile when logged in.
 * The changes button sends the fields through Jobify.insertUserProfile. The birthday field opens a
 * DatePickerDialog whose choice is kept in newDOB and carried across recreation by onCreate and
 * onSaveInstanceState. Tapping the picture asks the MediaEngine for a photo, and onMediaResult
 * converts the chosen file to bytes, uploads it and reloads the thumbnail from the session.
 * Permission and activity results are passed on to that engine, and onAttach throws unless the
 * host context implements OnFragmentInteractionListener.
 */
package com.garsator.jobify.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garsator.android.comm.Request;
import com.garsator.android.media.helper.MediaEngine;
import com.garsator.android.utils.ImageUtils;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.activity.MainActivity;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseEmailConnection;
import com.garsator.jobify.response.ResponseImage;
import com.garsator.jobify.response.ResponsePhoneConnection;
import com.garsator.jobify.session.Session;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentEditProfile extends JobifyFragment implements MediaEngine.MediaChooseCallback {
    /**
     * Argument key read after a successful save: when it is true, the main screen is started once
     * this activity finishes.
     */
    private static final String ARG_SIGNUP = "signup";
    /**
     * Title of each row in build order; onViewCreated switches on these values, so a new row needs
     * an entry here and an entry in ids at the same index.
     */
    private static final int[] strings = {R.string.first_name, R.string.last_name, R.string.email, R.string.birthday};
    /**
     * The ids the rows' fields get, in the same order, so that each keeps its own saved text.
     */
    private static final int[] ids = {R.id.first_name, R.id.last_name, R.id.phoneoremail, R.id.dob};
    /**
     * Limit shown in the intro counter; the watcher only updates the counter while the text is at
     * most this long.
     */
    private static final int CHARACTER_COUNT = 128;
    EditText mFirstName, mLastName, mBriefIntro, mBirthday;
    LinearLayout mCheckBoxLayout;
    TextView mCounter, mBack,mtext;
    String mYear;
    /**
     * Month as DatePicker gives it, zero-based, so January is stored as "0".
     */
    String mMonth;
    String mDay;
    String mDateString;
    Button changes, preview;
    CheckBox mCheckBox;
    /**
     * Picked or stored birth date; it seeds the picker, and only its millis are kept in the saved
     * state under the key newDOB.
     */
    Date newDOB;
    boolean onlyYear = false;
    /**
     * Drives the photo choice flow; it is built with the saved bundle and writes back into
     * outState, so its own state is carried across recreation.
     */
    private MediaEngine uploadEngine;
    private ImageView mImage;
    /**
     * Host activity, set in onAttach and cleared in onDetach; the preview button calls it.
     */
    private OnFragmentInteractionListener mListener;
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Counter reads length over limit, e.g. 12/128 after twelve characters; for longer
            // text the last shown value stays.
            if (s.length() <= CHARACTER_COUNT) {
                mCounter.setText(String.valueOf(s.length()).concat("/").concat(String.valueOf(CHARACTER_COUNT)));
            }

        }

    };

    /**
     * Puts the signup flag in the arguments bundle, which the fragment keeps across recreation.
     */
    public static FragmentEditProfile newInstance(boolean signup) {

        FragmentEditProfile fragment = new FragmentEditProfile();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SIGNUP, signup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds the picked date from the millis stored by onSaveInstanceState; the key is only
        // present when a date was set.
        if (savedInstanceState != null && savedInstanceState.containsKey("newDOB"))
            newDOB = new Date(savedInstanceState.getLong("newDOB"));
        uploadEngine = new MediaEngine.Builder(this, savedInstanceState).build();
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_edit_profile;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The engine writes its own entries into the same bundle before the date is added.
        uploadEngine.onSaveInstanceState(outState);
        if (newDOB != null)
            outState.putLong("newDOB", newDOB.getTime());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changes = view.findViewById(R.id.changes);
        preview = view.findViewById(R.id.preview);
        mImage = view.findViewById(R.id.imageprofile);
        mCounter = view.findViewById(R.id.counter);
        LinearLayout layout = view.findViewById(R.id.container);
        mBriefIntro = view.findViewById(R.id.brief_intro);
        // Setting the raw input type after the Done action makes the keyboard offer Done rather
        // than a newline key.
        mBriefIntro.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBriefIntro.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Counter starts at 0/128; a stored intro set below fires the watcher and corrects it.
        mCounter.setText(String.valueOf(0).concat("/").concat(String.valueOf(CHARACTER_COUNT)));
        mBriefIntro.addTextChangedListener(this.mTextEditorWatcher);
        // Picture and intro are filled only with a logged-in session; without one the picture gets
        // no click handler, so no upload can start.
        if (Session.get().isLoggedIn()) {
            Glide.with(view.getContext()).load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture()))
                    .apply(RequestOptions.circleCropTransform())
                    .into(mImage);
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // R.string.profile_picture is passed here and is the id that onMediaResult
                    // matches against result.getId().
                    uploadEngine.performImageAsk(R.string.profile_picture, R.string.profile_picture,
                            R.string.pp_new_photo, R.string.pp_choose_photo, R.string.profile_picture_upload, R.mipmap.ic_launcher);
                }
            });
            mBriefIntro.setText(Session.get().getProfile().getBriefIntro());
        }
        // Each row comes from the same layout. Its field id is R.id.text until the row is added,
        // so the switch keeps a reference per row type.
        for (int x = 0; x < strings.length; x++) {
            // Not attached yet, because the field id must be changed before the row is added below
            // with explicit layout params.
            View v = getLayoutInflater().inflate(R.layout.view_editprofile, layout, false);
            ((TextView) v.findViewById(R.id.title)).setText(strings[x]);

            // Keeps a reference to the field of rows that are read later; the contact row has no
            // case here and is only filled below.
            switch (strings[x]) {
                case R.string.first_name:
                    mFirstName = v.findViewById(R.id.text);

                    break;
                case R.string.last_name:
                    mLastName = v.findViewById(R.id.text);

                    break;

                case R.string.birthday:
                    mBirthday = v.findViewById(R.id.text);
                    // Clickable but not focusable, so a tap opens the picker instead of the
                    // keyboard and the text comes only from the picker or the profile.
                    mBirthday.setEnabled(true);
                    mBirthday.setFocusable(false);
                    mBirthday.setClickable(true);
                    mCheckBoxLayout = v.findViewById(R.id.check_layout);
                    mCheckBox = v.findViewById(R.id.checkbox);
                    mtext = v.findViewById(R.id.textcheck);


                    mBirthday.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            //Use Calendar object for getting Year,Month,Day
                            final Calendar c = Calendar.getInstance();
                            // The picker opens on the picked or stored date when there is one,
                            // else on today.
                            if (newDOB != null)
                                c.setTime(newDOB);
                            //For Showing already selected Date in DatePickerDialog
                            DatePickerDialog date = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // This Date constructor takes years since 1900 and a
                                    // zero-based month, so a pick of 2000, 0, 15 gives 15 January
                                    // 2000.
                                    Date date = new Date(year - 1900, month, dayOfMonth);

                                    // This formatted text is what the save button later reads from
                                    // the field and sends as the date of birth.
                                    String formattedDate = Utils.getFormatedDate(date);
                                    mBirthday.setText(formattedDate);
                                    mDateString = formattedDate;
                                    mYear = String.valueOf(year);
                                    mMonth = String.valueOf(month);
                                    mDay = String.valueOf(dayOfMonth);
                                    mBirthday.setText(mDateString);
                                    // Kept so that the next picker opens on this date and so that
                                    // it is saved in the instance state.
                                    newDOB = new Date(year - 1900, month, dayOfMonth);
                                }
                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                            date.show();


                        }

                    });

                    break;
            }

            if (Session.get().isLoggedIn()) {

                switch (strings[x]) {
                    case R.string.first_name:
                        ((EditText) v.findViewById(R.id.text)).setText(Session.get().getProfile().getFirstName());
                        break;
                    case R.string.last_name:
                        ((EditText) v.findViewById(R.id.text)).setText(Session.get().getProfile().getLastName());
                        break;
                    // Contact row is read-only; a phone connection, when present, replaces the
                    // email and retitles the row, and the text stays null when both lists are
                    // empty or null.
                    case R.string.email: {
                        v.findViewById(R.id.text).setFocusable(false);
                        v.findViewById(R.id.text).setClickable(false);
                        String text = null;
                        List<ResponseEmailConnection> emailConnections = Session.get().getProfile().getConnections().getEmailConnections();
                        List<ResponsePhoneConnection> phoneConnections = Session.get().getProfile().getConnections().getPhoneConnections();
                        if (emailConnections != null && emailConnections.size() > 0) {
                            text = emailConnections.get(0).getEmail();
                        }
                        if (phoneConnections != null && phoneConnections.size() > 0) {
                            text = phoneConnections.get(0).getPhone();
                            ((TextView) v.findViewById(R.id.title)).setText(R.string.phone);
                        }
                        ((EditText) v.findViewById(R.id.text)).setText(text);
                        break;
                    }

                    case R.string.birthday:

                        // Preloads the stored birth date so the picker opens on it rather than on
                        // today, unless a date came back from the saved state.
                        if (newDOB == null)
                            newDOB = Session.get().getProfile().getDateOfBirth();
                        // The field shows the profile's stored dob text as it is, not a formatting
                        // of newDOB.
                        mDateString = Session.get().getProfile().getDob();
                        mBirthday.setText(mDateString);


                        break;
                }

            }
            // Renamed only now, after both switches above found the field by R.id.text.
            v.findViewById(R.id.text).setId(ids[x]);
            layout.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }


        // Reads the three fields kept from the loop plus the intro, trimmed, and saves them in one
        // request.
        changes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String firstName = mFirstName.getText().toString().trim();
                final String lastName = mLastName.getText().toString().trim();
                final String briefText = mBriefIntro.getText().toString().trim();
                final String dob = mBirthday.getText().toString().trim();
                // The intro may be empty; first name, last name and birth date must not be.
                if (firstName.isEmpty() || lastName.isEmpty() || dob.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.fill_missing_data), Toast.LENGTH_LONG).show();
                } else {
                    // The only-year flag sent to the server and to the session is always false
                    // here.
                    final boolean onlyYear = false;
                    Jobify.insertUserProfile(firstName, lastName, dob, briefText, onlyYear)
                            .setListener(new RequestListener<Response>((JobifyActivity) getActivity()) {

                                @Override
                                public void onBackground(Response result) {
                                    super.onBackground(result);
                                    // The session gets the same values that were sent, in the
                                    // listener's background step.
                                    Session.get().insertProfileData(firstName, lastName, briefText, dob, onlyYear);
                                }

                                @Override
                                public void onForeground(Response result) {
                                    super.onForeground(result);
                                    // RESULT_OK tells the opening activity the profile changed; in
                                    // the signup flow the main screen is started after finish.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                    if (getArguments().getBoolean(ARG_SIGNUP, false))
                                        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                                }
                            }).run();

                }

            }
        });
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener is set here, because onAttach throws for a host without the interface.
                mListener.previewProfile();
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checked at attach time so that the preview click can call mListener without a null
        // check.
        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The engine returns true when the code was one of its own; this fragment handles no other
        // request.
        if (uploadEngine.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results go to the engine, which answers through onMediaResult.
        if (uploadEngine.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    @Override
    public void onMediaResult(final MediaEngine.Result result) {

        // Acts on a finished, error-free result for the profile picture id; an error shows its
        // message and a cancel or null result does nothing.
        if (result != null) {
            if (!result.isCanceled()) {
                if (!result.isError()) {
                    if (result.getId() == R.string.profile_picture) {
                        try {
                            // The callbacks come back as onStart, onSuccess or onError; onStart
                            // shows the loader and onError hides it.
                            ImageUtils.convertFileToBytesAsync(new File(result.getPath()), new ImageUtils.ConvertFileToBytesListener() {
                                @Override
                                public void onStart() {
                                    // The activity can be gone by the time the callback runs, so
                                    // the loader is only shown while one is attached.
                                    if (getActivity() != null)
                                        ((JobifyActivity) getActivity()).showLoader();
                                }

                                @Override
                                public void onSuccess(byte[] bytes) {
                                    Jobify.uploadProfilePicture(bytes)
                                            .setListener(new RequestListener<ResponseImage>((JobifyActivity) getActivity()) {

                                                @Override
                                                public void onStart(Request request) {
                                                    super.onStart(request);
                                                    // Shows the local file at once, with a tenth-size
                                                    // thumbnail first, while the upload runs.
                                                    Glide.with(mImage.getContext())
                                                            .load(new File(result.getPath()))
                                                            .thumbnail(0.1f)
                                                            .apply(RequestOptions.circleCropTransform())
                                                            .into(mImage);
                                                }

                                                @Override
                                                public void onBackground(ResponseImage result) {
                                                    super.onBackground(result);
                                                    // The returned image becomes the session's picture,
                                                    // which the foreground step then loads as a
                                                    // thumbnail.
                                                    Session.get().setProfilePicture(result.getImage());
                                                }

                                                @Override
                                                public void onForeground(ResponseImage result) {
                                                    super.onForeground(result);
                                                    Glide.with(mImage.getContext())
                                                            .load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture()))
                                                            .apply(RequestOptions.circleCropTransform())
                                                            .into(mImage);
                                                }

                                                @Override
                                                public void onError(Request request, Exception e) {
                                                    super.onError(request, e);
                                                    // On failure the session picture is unchanged, so
                                                    // this puts the previous picture back over the local
                                                    // preview.
                                                    Glide.with(mImage.getContext())
                                                            .load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture()))
                                                            .apply(RequestOptions.circleCropTransform())
                                                            .into(mImage);
                                                }
                                            })
                                            .run();

                                }

                                @Override
                                public void onError() {
                                    if (getActivity() != null)
                                        ((JobifyActivity) getActivity()).hideLoader();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure to start the conversion is shown to the user as a short
                            // message.
                            Toast.makeText(getView().getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Engine errors are shown with the exception's message.
                    Toast.makeText(getView().getContext(), result.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onMediaEnginePermissions(String[] permissions, int permissionsCode) {
        // The first time, the system permission prompt is shown, asked from this fragment with the
        // engine's own code so the answer comes back through onRequestPermissionsResult to the
        // engine. Afterwards the dialog sends the user to this app's settings page to grant camera
        // access there.
        if (Session.get().shouldRequestCameraPermission()) {
            requestPermissions(permissions, permissionsCode);
            // Records that the request was made, so that the next call takes the settings dialog
            // path.
            Session.get().onRequestCameraPermission();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.camera_permission_title)
                    .setMessage(R.string.camera_permission_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            // The dialog's buttons exist only once show() has run, so their colour is set after
            // it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
        }
    }

    /**
     * Implemented by the host activity; preview is its only callback.
     */
    public interface OnFragmentInteractionListener {

        void previewProfile();


    }
}
