/*
 * Asks the user for a profile picture and a short intro before continuing, reading and writing
 * both through the Session profile. Tapping the picture starts MediaEngine, which may call back
 * into onMediaEnginePermissions. Permission and activity results are forwarded to the engine,
 * which then delivers the chosen file to onMediaResult. That file is read into bytes off the main
 * thread and uploaded, and the returned image name is stored in the Session before the thumbnail
 * is reloaded. The host activity must implement OnFragmentInteractionListener; onAttach enforces
 * this, and the host's doneAddInfo is the only way the step ends.
 */
package com.garsator.jobify.fragment;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garsator.android.comm.Request;
import com.garsator.android.media.helper.MediaEngine;
import com.garsator.android.utils.ImageUtils;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseImage;
import com.garsator.jobify.session.Session;

import java.io.File;

/**
 * Step before pricing a talent when the profile lacks a picture or a brief intro. The picture is
 * uploaded as soon as it is chosen; Done saves a changed intro and then tells the host to go on.
 * Both a real picture and a non-empty intro are required.
 */
public class FragmentAddIntro extends JobifyFragment implements MediaEngine.MediaChooseCallback {

    /**
     * This is the maximum length shown in the counter label, for example "40/128".
     */
    private static final int CHARACTER_COUNT = 128;
    /**
     * This is the picture value a profile holds when no picture has been uploaded. hasPicture
     * treats it the same as null.
     */
    private static final String DEFAULT_PICTURE = "0:defaults/user.png";

    /**
     * This is the host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * This engine is created in onCreate with the saved state. It must see every permission and
     * activity result, because it owns both the pick flow and the capture flow.
     */
    private MediaEngine uploadEngine;
    private ImageView mImage;
    private EditText mBriefIntro;
    private TextView mCounter;

    /**
     * This watcher keeps the counter label in step with the intro's length.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The label is refreshed only while the text is within CHARACTER_COUNT. Beyond that it
            // keeps showing the last value it was given.
            if (s.length() <= CHARACTER_COUNT) {
                mCounter.setText(String.valueOf(s.length()).concat("/").concat(String.valueOf(CHARACTER_COUNT)));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public static FragmentAddIntro newInstance() {
        FragmentAddIntro fragment = new FragmentAddIntro();
        // An empty Bundle is set as the arguments, so getArguments() is non-null even though no
        // argument is passed.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine gets the saved state so a pick or capture in progress survives recreation.
        uploadEngine = new MediaEngine.Builder(this, savedInstanceState).build();
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_add_intro;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The engine writes its state into outState before the superclass saves the rest, so a
        // pending pick can be resumed after recreation.
        uploadEngine.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImage = view.findViewById(R.id.imageprofile);
        mCounter = view.findViewById(R.id.counter);
        mBriefIntro = view.findViewById(R.id.brief_intro);
        mBriefIntro.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBriefIntro.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // This sets the initial label. The watcher is attached before setText, so on first
        // creation loading an intro of, say, 40 characters updates the label to "40/128".
        mCounter.setText(String.valueOf(0).concat("/").concat(String.valueOf(CHARACTER_COUNT)));
        mBriefIntro.addTextChangedListener(mTextEditorWatcher);
        // On recreation the EditText restores the user's unsaved edits itself, so the session's
        // intro is loaded only on first creation.
        if (savedInstanceState == null) {
            mBriefIntro.setText(Session.get().getProfile().getBriefIntro());
        }

        loadPicture();
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument, R.string.profile_picture, is the id that onMediaResult
                // checks to recognise this request's result.
                uploadEngine.performImageAsk(R.string.profile_picture, R.string.profile_picture,
                        R.string.pp_new_photo, R.string.pp_choose_photo, R.string.profile_picture_upload, R.mipmap.ic_launcher);
            }
        });

        view.findViewById(R.id.buttondone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
    }

    private boolean hasPicture() {
        String picture = Session.get().getProfile().getProfilePicture();
        // The picture counts as present only when it is non-null and differs from DEFAULT_PICTURE.
        return picture != null && !picture.equals(DEFAULT_PICTURE);
    }

    private void loadPicture() {
        // This always shows the session's current picture, run through Jobify.getThumbnail and
        // cropped to a circle. After an upload, this is how the server's copy replaces the local
        // preview.
        Glide.with(mImage.getContext())
                .load(Jobify.getThumbnail(Session.get().getProfile().getProfilePicture()))
                .apply(RequestOptions.circleCropTransform())
                .into(mImage);
    }

    private void onDone() {
        // Trimming means an intro made only of spaces becomes empty and is rejected below.
        final String intro = mBriefIntro.getText().toString().trim();
        // The picture is checked first. When both the picture and the intro are missing, only the
        // picture toast is shown.
        if (!hasPicture()) {
            Toast.makeText(getContext(), R.string.screens_add_intro_picture_missing, Toast.LENGTH_LONG).show();
            return;
        }
        if (intro.isEmpty()) {
            Toast.makeText(getContext(), R.string.fill_missing_data, Toast.LENGTH_LONG).show();
            return;
        }
        hideKeyboard(getActivity());
        // An unchanged intro needs no request.
        if (intro.equals(Session.get().getProfile().getBriefIntro())) {
            mListener.doneAddInfo();
            return;
        }
        // The Session is updated in onBackground, which runs before onForeground calls
        // doneAddInfo. That way the next step already sees the new intro.
        Jobify.updateIntro(intro)
                .setListener(new RequestListener<Response>(this) {
                    @Override
                    public void onBackground(Response result) {
                        super.onBackground(result);
                        Session.get().updateIntro(intro);
                    }

                    @Override
                    public void onForeground(Response result) {
                        super.onForeground(result);
                        mListener.doneAddInfo();
                    }
                })
                .run();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Any other host fails at attach time rather than
        // when Done is pressed.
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
        // Clearing the field drops the reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permissions requested with the engine's code are consumed by the engine.
        if (uploadEngine.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera and gallery results go back to the engine, which then calls onMediaResult.
        if (uploadEngine.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    @Override
    public void onMediaResult(final MediaEngine.Result result) {
        // A cancelled pick, or no result at all, leaves the current picture unchanged.
        if (result == null || result.isCanceled()) {
            return;
        }
        if (result.isError()) {
            Toast.makeText(getView().getContext(), result.getException().getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only results for the profile-picture request started in onViewCreated are uploaded.
        if (result.getId() != R.string.profile_picture) {
            return;
        }
        try {
            // The file is turned into bytes asynchronously. onStart shows the host's loader, and
            // onError hides it again.
            ImageUtils.convertFileToBytesAsync(new File(result.getPath()), new ImageUtils.ConvertFileToBytesListener() {
                @Override
                public void onStart() {
                    // The fragment may have been detached by the time this callback runs, so the
                    // activity is checked before the loader is touched.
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
                                    // The local file is shown as a preview while the upload runs.
                                    Glide.with(mImage.getContext())
                                            .load(new File(result.getPath()))
                                            .thumbnail(0.1f)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(mImage);
                                }

                                @Override
                                public void onBackground(ResponseImage response) {
                                    super.onBackground(response);
                                    // The image name returned by the server becomes the session's
                                    // picture. From then on hasPicture is true, unless the
                                    // returned name is null or DEFAULT_PICTURE.
                                    Session.get().setProfilePicture(response.getImage());
                                }

                                @Override
                                public void onForeground(ResponseImage response) {
                                    super.onForeground(response);
                                    // This swaps the local preview for the thumbnail of the stored
                                    // picture.
                                    loadPicture();
                                }

                                @Override
                                public void onError(Request request, Exception e) {
                                    super.onError(request, e);
                                    // Back to the picture the session still holds.
                                    loadPicture();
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
            // This catches exceptions thrown while the conversion is being set up, for example
            // from building the File, and shows their message.
            e.printStackTrace();
            Toast.makeText(getView().getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMediaEnginePermissions(String[] permissions, int permissionsCode) {
        // The system prompt is shown while Session allows it; afterwards the user is sent to the
        // app's settings page. The prompt is asked from this fragment with the engine's own code,
        // so the answer comes back through onRequestPermissionsResult to the engine.
        if (Session.get().shouldRequestCameraPermission()) {
            requestPermissions(permissions, permissionsCode);
            // The request is recorded after the prompt is shown, so Session can decide whether a
            // later call prompts again or goes to the settings dialog.
            Session.get().onRequestCameraPermission();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.camera_permission_title)
                    .setMessage(R.string.camera_permission_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This opens the system settings page for this app's package, where
                            // the camera permission can be granted by hand.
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
            // The buttons exist only after show(); getButton would return null before it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
        }
    }

    /**
     * The host activity implements this interface. doneAddInfo is called once the picture is
     * present and the intro is saved or unchanged.
     */
    public interface OnFragmentInteractionListener {
        void doneAddInfo();
    }
}
