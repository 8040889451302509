/*
 * Lets a signed-in user finish their profile: it fills the name fields and the account's email or
 * phone from the session, lets them pick a birthday and a profile photo, and sends the names and
 * birthday text to the server. A photo tap goes through MediaEngine to onMediaResult, where the
 * picked file is turned into bytes and uploaded, and the session picture is replaced with the
 * server's image. The chosen birthday lives in newDOB, which survives recreation through the
 * saved-state bundle. Submitting needs a non-empty first name, last name and birthday, and a
 * profile picture other than the default one; on success the activity finishes and MainActivity
 * opens.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Implements MediaChooseCallback so the engine built in onCreate reports picked images to
 * onMediaResult and asks for permissions through onMediaEnginePermissions.
 */
public class FragmentNewUser extends JobifyFragment
        implements MediaEngine.MediaChooseCallback {

    boolean onlyYear = false;

    private OnFragmentInteractionListener mListener;
    Button changes;
    private MediaEngine uploadEngine;
    EditText mFirstName, mLastName, mPhoneorEmail, mBirthday;
    TextView mText, mLoginWithDiffAccount, mTextCheckbox;
    CheckBox check;
    boolean checked = false;
    private ImageView mImage;
    String mYear, mMonth, mDay, mDateString;
    /**
     * Birthday picked in the dialog, kept as a Date so the picker reopens on it and so it can be
     * saved as epoch milliseconds across recreation; it is null until a date is chosen or
     * restored.
     */
    Date newDOB;

    private static final int[] strings = new int[]{
            R.string.first_name,
            R.string.last_name,
            R.string.email,
            R.string.birthday
    };

    public FragmentNewUser() {
        // Required empty public constructor
    }

    public static FragmentNewUser newInstance() {
        FragmentNewUser completeProfileFragment = new FragmentNewUser();
        Bundle args = new Bundle();
        completeProfileFragment.setArguments(args);
        return completeProfileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is written only when a date had been picked, so without it newDOB stays null.
        if (savedInstanceState != null && savedInstanceState.containsKey("newDOB")) {
            newDOB = new Date(savedInstanceState.getLong("newDOB"));
        }
        // The engine is given the same bundle it wrote into in onSaveInstanceState; it must exist
        // before onViewCreated and onSaveInstanceState use it.
        uploadEngine = new MediaEngine.Builder(this, savedInstanceState)
                .build();
    }

    /**
     * Writes the engine's state and, when set, the birthday as milliseconds into the bundle that
     * onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        uploadEngine.onSaveInstanceState(outState);

        if (newDOB != null) {
            outState.putLong("newDOB", newDOB.getTime());
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        changes = view.findViewById(R.id.changes);
        mImage = view.findViewById(R.id.imageprofile);
        mLoginWithDiffAccount = view.findViewById(R.id.anotheraccount);
        mFirstName = view.findViewById(R.id.first_name);
        mLastName = view.findViewById(R.id.last_name);
        mBirthday = view.findViewById(R.id.dob);
        // The name fields start from the session profile, so values already stored are shown for
        // editing.
        mFirstName.setText(Session.get().getProfile().getFirstName());
        mLastName.setText(Session.get().getProfile().getLastName());
        mPhoneorEmail = view.findViewById(R.id.phoneoremail);
        // The contact field is display-only and is filled below from the account's connections.
        mPhoneorEmail.setFocusable(false);
        mPhoneorEmail.setClickable(false);
        mBirthday.setEnabled(true);
        // Not focusable so the keyboard never opens on the birthday field; a tap opens the date
        // picker instead.
        mBirthday.setFocusable(false);
        mBirthday.setClickable(true);


        check = view.findViewById(androidx.appcompat.R.id.checkbox);
        mTextCheckbox = view.findViewById(R.id.textcheck);

        // Contact text, photo and photo picking are set up only for a logged-in session; otherwise
        // the contact field stays empty and tapping the image does nothing.
        if (Session.get().isLoggedIn()) {

            String data = null;
            List<ResponseEmailConnection> arrayListEmail = Session.get().getProfile().getConnections().getEmailConnections();
            List<ResponsePhoneConnection> arrayListPhone = Session.get().getProfile().getConnections().getPhoneConnections();
            ImageView contactIcon = view.findViewById(R.id.img);
            // When both lists have entries the phone check runs second, so the phone number and
            // phone icon replace the email ones; with neither list filled, data stays null and the
            // field shows no text.
            if (arrayListEmail != null && arrayListEmail.size() > 0) {
                data = arrayListEmail.get(0).getEmail();
                Glide.with(view.getContext()).load(R.drawable.ic_emailsignup).into(contactIcon);

            }
            if (arrayListPhone != null && arrayListPhone.size() > 0) {
                data = arrayListPhone.get(0).getPhone();
                Glide.with(view.getContext()).load(R.drawable.ic_phonesignup).into(contactIcon);
            }
            mPhoneorEmail.setText(data);
            // Shows the session's current picture as a circular thumbnail.
            Glide.with(view.getContext()).load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture())).apply(RequestOptions.circleCropTransform()).into(mImage);

            mImage.setOnClickListener(v -> {
                // onMediaResult acts only on results whose id equals R.string.profile_picture, the
                // first value passed here.
                uploadEngine.performImageAsk(
                        R.string.profile_picture,
                        R.string.profile_picture,
                        R.string.pp_new_photo,
                        R.string.pp_choose_photo,
                        R.string.profile_picture_upload,
                        R.mipmap.ic_launcher
                );
            });
        }
        mBirthday.setOnClickListener(v -> {
            // The picker opens on the stored birthday, or on today when none is set.
            Calendar cal = Calendar.getInstance();
            if (newDOB != null) {
                cal.setTime(newDOB);
            }
            new DatePickerDialog(getContext(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                            // DatePicker gives a full year and a zero-based month, while this Date
                            // constructor counts years from 1900 and also takes zero-based months:
                            // picking 14 March 1990 gives year 1990 and month 2, so the call is
                            // new Date(90, 2, 14).
                            String formattedDate = Utils.getFormatedDate(new Date(year - 1900, month, dayOfMonth));
                            mYear = String.valueOf(year);
                            // mMonth keeps the zero-based month, e.g. "2" for March.
                            mMonth = String.valueOf(month);
                            mDay = String.valueOf(dayOfMonth);
                            // The formatted text in this field is what the submit handler checks
                            // and sends, not newDOB.
                            mBirthday.setText(formattedDate);
                            mDateString = formattedDate;
                            newDOB = new Date(year - 1900, month, dayOfMonth);
                        }

                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)).show();
        });

        mLoginWithDiffAccount.setOnClickListener(v -> {
            // Clears the session before leaving, then replaces this activity with MainActivity,
            // passing pos 0.
            Session.get().invalidateSession();
            Intent mainActivity = new Intent(getActivity(), MainActivity.class);
            mainActivity.putExtra("pos", 0);
            getActivity().finish();
            startActivity(mainActivity);
        });
        changes.setOnClickListener(v -> {

            // All three values are trimmed, so input made only of spaces counts as empty.
            final String firstname = mFirstName.getText().toString().trim();
            final String lastname = mLastName.getText().toString().trim();
            final String bdate = mBirthday.getText().toString().trim();

            if (firstname.isEmpty() || lastname.isEmpty() || bdate.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.fill_missing_data), Toast.LENGTH_LONG).show();
            } else {
                // A null picture or the default user image path counts as missing, so a photo has
                // to be uploaded before the form can be sent.
                if (Session.get().getProfile().getProfilePicture() == null ||
                        Session.get().getProfile().getProfilePicture().equals("0:defaults/user.png")) {
                    Toast.makeText(getView().getContext(), R.string.missing_profile, Toast.LENGTH_SHORT).show();
                } else {
                    // The birthday goes out as the displayed formatted string; the last argument
                    // is false both here and in the session update below.
                    Jobify.addnewUser(firstname,
                            lastname,
                            bdate, false).setListener(new RequestListener<Response>((JobifyActivity) getActivity()) {
                        @Override
                        public void onBackground(Response response) {
                            super.onBackground(response);
                            // Runs off the main thread, so the session already holds the new names
                            // and birthday before onForeground finishes the activity.
                            Session.get().insertProfileData(firstname, lastname, bdate, false);
                        }

                        @Override
                        public void onForeground(Response response) {
                            super.onForeground(response);
                            // Reports RESULT_OK to the caller, closes this screen, clears the
                            // new-user flag and opens MainActivity.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                            Session.get().setNewUser(false);
                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                        }
                    }).run();
                }
            }
        });
    }


    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_new_user;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; attaching to any other context throws at
        // once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed on to the engine.
        if (uploadEngine.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is passed on to the engine built with this fragment.
        if (uploadEngine.onActivityResult(requestCode, resultCode, data)) {
        }
    }

    @Override
    public void onMediaResult(final MediaEngine.Result result) {
        // Null, cancelled and other-id results are ignored; an error result shows its exception
        // message instead.
        if (result != null) {
            if (!result.isCanceled() && !result.isError()) {
                if (result.getId() == R.string.profile_picture) {
                    try {
                        // The picked file is read into bytes asynchronously: onStart shows the
                        // loader, onSuccess uploads the bytes and onError hides the loader.
                        ImageUtils.convertFileToBytesAsync(new File(result.getPath()), new ImageUtils.ConvertFileToBytesListener() {
                            @Override
                            public void onStart() {
                                // getActivity() is null once the fragment is detached, so the
                                // loader calls are guarded.
                                if (getActivity() != null) {
                                    ((JobifyActivity) getActivity()).showLoader();
                                }
                            }

                            @Override
                            public void onSuccess(byte[] bytes) {

                                Jobify.uploadProfilePicture(bytes).setListener(new RequestListener<ResponseImage>((JobifyActivity) getActivity()) {
                                    @Override
                                    public void onStart(Request request) {
                                        super.onStart(request);
                                        // While the upload runs, the local file is shown at once,
                                        // with a thumbnail at 10% size loaded first.
                                        Glide.with(mImage.getContext())
                                                .load(new File(result.getPath()))
                                                .thumbnail(0.1f)
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(mImage);
                                    }

                                    @Override
                                    public void onBackground(ResponseImage response) {
                                        // Stores the server's image in the session off the main
                                        // thread, so onForeground can load it from there.
                                        super.onBackground(response);
                                        // update session profile image
                                        Session.get().setProfilePicture(response.getImage());
                                    }

                                    @Override
                                    public void onForeground(ResponseImage response) {
                                        super.onForeground(response);
                                        // update the ui with the selected image from
                                        // the server

                                        Glide.with(mImage.getContext())
                                                .load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture()))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(mImage);
                                    }

                                    @Override
                                    public void onError(Request request, Exception error) {
                                        super.onError(request, error);
                                        // The session still holds the old picture on failure, so
                                        // reloading it replaces the local preview.
                                        Glide.with(mImage.getContext())
                                                .load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture()))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(mImage);
                                    }
                                }).run();
                            }

                            @Override
                            public void onError() {

                                if (getActivity() != null) {
                                    ((JobifyActivity) getActivity()).hideLoader();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions thrown while starting the conversion, such as a null path
                        // making new File fail, are shown as a toast.
                        Toast.makeText(getView().getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (result.isError()) {
                Toast.makeText(getView().getContext(), result.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onMediaEnginePermissions(String[] permissions, int requestCode) {
        // On the first ask, the permissions the engine misses are requested from this fragment
        // with the engine's code, so the answer reaches the engine through
        // onRequestPermissionsResult. Later asks send the user to the app's settings screen instead.
        if (Session.get().shouldRequestCameraPermission()) {
            requestPermissions(permissions, requestCode);
            Session.get().onRequestCameraPermission();
        } else {
            // OK builds an application-details settings intent for this package; Cancel only
            // dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.camera_permission_title)
                    .setMessage(R.string.camera_permission_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                            startActivity(i);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            // AlertDialog returns its buttons only after show(), so the blue text colour is
            // applied here.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
        }
    }


    /**
     * Empty type the host activity must implement, as enforced in onAttach.
     */
    public interface OnFragmentInteractionListener {
    }
}
