/*
 * Hosts the app's five main pages in a ViewPager under a row of tab buttons built from
 * ic_navigation, whose index order fixes each page's position: profile or login, search map,
 * listings, messages, settings. Launch intents and later ones from onNewIntent go through
 * handleIntent. A chat notification syncs missing messages into DBHandler and opens the
 * conversation, a review notification opens the reviewer's profile, and a shared image is uploaded
 * as the user's picture once storage permission is granted. The activity is also the callback
 * target for its fragments, Facebook login, email and phone verification and billing. After a
 * successful login it stores the session and restarts into MainActivity or the new-user screen.
 */
package com.garsator.jobify.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.garsator.android.comm.Request;
import com.garsator.android.utils.ImageUtils;
import com.garsator.android.utils.L;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.billing.BillingClientConnection;
import com.garsator.jobify.billing.utils.PurchaseInfo;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.firebase.messaging.message.MessageNotification;
import com.garsator.jobify.firebase.messaging.message.ProfileNotification;
import com.garsator.jobify.fragment.FragmentLogin;
import com.garsator.jobify.fragment.FragmentMessagesNew;
import com.garsator.jobify.fragment.FragmentMyProfile;
import com.garsator.jobify.fragment.FragmentNewHomePage;
import com.garsator.jobify.fragment.FragmentSearch;
import com.garsator.jobify.fragment.FragmentSettings;
import com.garsator.jobify.fragment.FragmentVerify;
import com.garsator.jobify.response.ResponseConversation;
import com.garsator.jobify.response.ResponseImageWithDetails;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseMessage;
import com.garsator.jobify.response.ResponseMessages;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.utils.FireBaseAuth;
import com.garsator.jobify.utils.FireBaseAuthDelegate;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Each implemented interface lets a page, FireBaseAuth or the billing connection call back into
 * this activity, mostly to switch pages or start another screen.
 */
public class MainActivity extends JobifyActivity implements FragmentSettings.OnFragmentInteractionListener,
        FragmentLogin.OnFragmentInteractionListener,
        FragmentVerify.OnFragmentInteractionListener,
        FireBaseAuthDelegate,
        FragmentMessagesNew.FragmentMessagesDelegate,
        FragmentNewHomePage.NewHomePageDelegate,
        FragmentSearch.OnFragmentInteractionListener,
        BillingClientConnection.BillingClientDelegate {

    /**
     * Created in onCreate with this activity as its delegate; onVerify hands phone codes to it,
     * and its results come back through onCodeSent and onCompletion.
     */
    FireBaseAuth mAuth;

    /**
     * Request code for activities started elsewhere. When one returns, the pager moves to page 3,
     * which is the messages tab in ic_navigation.
     */
    public static final int RESULT_REDIRECT_TO_MESSAGES = 67843;

    /**
     * Array order defines page order: tab button i and pager page i share index i. Other code
     * hardcodes 0 for profile, 2 for listings and 3 for messages, so reordering this array means
     * updating those numbers too.
     */
    private static int[] ic_navigation = new int[]{
            R.drawable.ic_navigation_profile,
            R.drawable.ic_marker_nav,
            R.drawable.ic_navigation_listings,
            R.drawable.ic_navigation_messages,
            R.drawable.ic_navigation_settings
    };

    /**
     * Page asked for by the launching intent's "pos" extra; -1 means none was given, and the pager
     * then opens on page 2.
     */
    private int pos = -1;
    LinearLayout mNavigation;
    ViewPager mViewPager;
    FragmentMyProfile fragmentMyProfile;
    /**
     * Uri of the last shared image, kept while the storage permission prompt is open so
     * onRequestPermissionsResult can resume with it; it is saved and restored across recreation.
     */
    Uri image;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pos = getIntent().getIntExtra("pos", -1);

        mAuth = new FireBaseAuth(this, this);

        Log.v("MAIN", "location = " + Session.get().getSession() + " longitude = " + Session.get().getLongitude() + " latitude = " + Session.get().getLatitude());

        mNavigation = findViewById(R.id.llnavigation);


        LayoutInflater inflater = LayoutInflater.from(this);


        // One button per icon, each with width 0 and weight 1 so the five split the bar equally;
        // child i of mNavigation therefore lines up with page i.
        for (int i = 0; i < ic_navigation.length; i++) {
            View v = inflater.inflate(R.layout.view_navigation_button, mNavigation, false);

            ImageView imageView = v.findViewById(R.id.image);
            imageView.setImageResource(ic_navigation[i]);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.weight = 1.0f;
            mNavigation.addView(v, params);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped view is matched by identity against each child to recover its
                    // index, and the pager jumps there without smooth scrolling; mViewPager is
                    // assigned further down, before any tap can arrive.
                    for (int i = 0; i < ic_navigation.length; i++){
                        if (mNavigation.getChildAt(i) == view){
                            mViewPager.setCurrentItem(i,false);
                        }
                    }
                }
            });


        }

        mViewPager = findViewById(R.id.pager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every page change logs the analytics event for the new page and recolors the tab
                // icons.
                updateTabs();

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // With five pages and a limit of 5, the pager keeps every page alive, so a page keeps its
        // state when the user switches tabs.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int i) {
                // Pages are chosen by icon rather than index, so each page type follows its icon's
                // position in ic_navigation. The profile slot builds FragmentMyProfile when logged
                // in and remembers it for shared images; otherwise it shows FragmentLogin.
                switch (ic_navigation[i]){
                    case R.drawable.ic_navigation_listings:
                        return FragmentNewHomePage.newInstance();
                    case R.drawable.ic_navigation_messages:
                        return FragmentMessagesNew.newInstance();
                    case R.drawable.ic_marker_nav:
                        return FragmentSearch.newInstance();
                    case R.drawable.ic_navigation_profile:
                            if (Session.get().isLoggedIn()) {
                                fragmentMyProfile = FragmentMyProfile.newInstance();
                                return fragmentMyProfile;
                            } else {
                                return new FragmentLogin();
                            }

                    case R.drawable.ic_navigation_settings:
                        return FragmentSettings.newInstance();
                    default:
                        return null;
                }

            }

            @Override
            public int getCount() {
                return ic_navigation.length;
            }
        });


        // Only on a fresh start; after recreation the pager restores its own position. With no
        // extra, pos is -1 and page 2 opens; with "pos" = 0 the profile page opens.
        if (savedInstanceState == null) {
            mViewPager.setCurrentItem(pos == -1 ? 2 : pos, false);
        }

        // Also run directly because no setCurrentItem call is made here when state is restored, so
        // the page-change listener would not tint the tabs.
        updateTabs();

        // Intent handling and the rating prompt run only on first creation, so recreating the
        // activity does not reopen a notification or prompt again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());

            if (Session.get().isLoggedIn()) {

                // Both branches call onRequestRating, so each fresh logged-in start is reported to
                // the session; the rating dialog appears only when shouldRequestRating returned
                // true.
                if (!Session.get().shouldRequestRating()) {
                    Session.get().onRequestRating();

                } else {
                    Session.get().onRequestRating();
                    Utils.showDialogRate(this, this);
                }
            }

        } else {
            // Brings back a shared image Uri so a permission answer that arrives after recreation
            // still has it.
            image = savedInstanceState.getParcelable("image");
        }

    }

    /**
     * Dispatches on the intent action; actions other than the two notification actions and an
     * image ACTION_SEND are ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            L.v("intent", "no intent to handle");
            return;
        }

        L.v("intent", "handle intent: " + intent.getAction());

        if ("jobify.message.received".equals(intent.getAction())) {
            MessageNotification mn = new MessageNotification(intent);
            ResponseMessage responseMessage = new ResponseMessage();
            responseMessage.setUserId(mn.userId);
            responseMessage.setDate(new Date(mn.date));
            responseMessage.setMessageIndex(mn.messageIndex);
            responseMessage.setText(mn.text);

            // The pushed message is stored directly only if it directly follows the last one
            // stored for that chat. Example: stored last index 7, arriving 8 is appended; arriving
            // 10 means 8 and 9 are missing, so the messages are fetched from the server instead.
            // Both paths end in getChat.
            if (mn.messageIndex != DBHandler.getInstance().getLastMessageIndex(mn.chatId) + 1) {
                getMessages(mn.chatId);
            } else {
                DBHandler.getInstance().addSingleMessage(responseMessage, mn.chatId);
                getChat(mn.chatId);
            }

        } else if ("jobify.profile.review".equals(intent.getAction())) {
            ProfileNotification pn = new ProfileNotification(intent);
            // Loads the reviewer's profile, then wraps it in a ResponseJobWithCategoryIdProfile
            // because ProfileActivity.getIntent takes that type, passing the result's count and
            // rating alongside.
            Jobify.getProfile(pn.userId)
                    .setListener(new RequestListener<ResponseProfileWithRating>(this) {
                        @Override
                        public void onForeground(ResponseProfileWithRating result) {
                            super.onForeground(result);

                            ResponseJobWithCategoryIdProfile responseJobWithCategoryIdProfile = new ResponseJobWithCategoryIdProfile();
                            responseJobWithCategoryIdProfile.setProfile(result);

                            startActivity(ProfileActivity.getIntent(MainActivity.this,
                                    responseJobWithCategoryIdProfile,
                                    null,
                                    result.getCount(),
                                    result.getRating(),
                                    null,
                                    true
                            ));
                        }
                    }).run();
        } else if (Intent.ACTION_SEND.equals(intent.getAction()) && "image/*".equals(intent.getType()) ||
                Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null && intent.getType().startsWith("image/")
                ) {

            // Reached for ACTION_SEND with any type starting with "image/". The Uri is stored
            // before the permission check so the grant callback can pick it up.
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            this.image = imageUri;
            // With permission, the pager moves to the profile page. An existing profile page gets
            // the Uri through updateAdapter; otherwise a new FragmentMyProfile is assigned and the
            // image goes through handleSendImage for upload.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (fragmentMyProfile != null) {
                    mViewPager.setCurrentItem(0, true);
                    fragmentMyProfile.updateAdapter(imageUri);
                } else {
                    fragmentMyProfile = FragmentMyProfile.newInstance();
                    mViewPager.setCurrentItem(0, true);
                    handleSendImage(imageUri);

                }

            } else {
                requestStoragePermission();
            }
        }
    }


    /**
     * Uses request code 5, which onRequestPermissionsResult matches. The session decides whether
     * the system prompt may be shown again; when it may not, a dialog offers to open this app's
     * details page in system settings.
     */
    private void requestStoragePermission() {
        if (Session.get().shouldRequestCameraPermission()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    5);

            Session.get().onRequestCameraPermission();
        } else {
            // Permission was not granted, display error dialog.
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.camera_permission_title)
                    .setMessage(R.string.camera_permission_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 5);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            // The button colors are set after show() because AlertDialog only creates its buttons
            // once shown.
            alertDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(alertDialog.getContext().getResources().getColor(R.color.blue));
            alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(alertDialog.getContext().getResources().getColor(R.color.blue));

        }
    }

    /**
     * Resolves the Uri to a file, converts it to bytes asynchronously and uploads the bytes as the
     * user's picture. onStart shows the loader, and onError hides it. A null Uri does nothing.
     */
    void handleSendImage(@Nullable Uri uri) {
        if (uri != null) {
            try {

                // The path is "" when the media lookup fails or names a file outside shared storage.
                File file = new File(getRealPathFromURI(this, uri));

                ImageUtils.convertFileToBytesAsync(file, new ImageUtils.ConvertFileToBytesListener() {
                    @Override
                    public void onStart() {
                        showLoader();
                    }

                    @Override
                    public void onSuccess(byte[] bytes) {
                        // The upload result goes to the profile page's adapter via notifyAdapter;
                        // a null result is ignored.
                        Jobify.uploadMyPicture(bytes).setListener(new RequestListener<ResponseImageWithDetails>(MainActivity.this) {
                            @Override
                            public void onForeground(ResponseImageWithDetails result) {
                                super.onForeground(result);
                                if (result != null) {
                                    fragmentMyProfile.notifyAdapter(result);

                                }
                            }
                        }).run();
                    }

                    @Override
                    public void onError() {
                        hideLoader();
                    }
                });

            } catch (Exception ex) {
                // Exceptions raised while starting the conversion are printed and shown to the
                // user as a short toast with the exception message.
                ex.printStackTrace();
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // A recreated pager restores its pages without getItem, so the profile page is kept here
        // as it attaches, for shared images to reach the page that is shown.
        if (fragment instanceof FragmentMyProfile) {
            fragmentMyProfile = (FragmentMyProfile) fragment;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the shared image Uri, null if none, for restoration in onCreate.
        outState.putParcelable("image", image);
    }

    /**
     * Layout supplied to the JobifyActivity base; onCreate looks up llnavigation and pager in it.
     */
    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }

    /**
     * Logs an analytics event for the current page (the map page logs none), then recolors icons.
     * Every tab except 2 is set to grey, then the current tab is set to the highlight color unless
     * it is 2. Example: on page 3, tabs 0, 1, 3 and 4 turn grey and 3 is then highlighted; page
     * 2's icon is never tinted.
     */
    private void updateTabs() {
        int menu = mViewPager.getCurrentItem();
        switch (ic_navigation[menu]) {
            case R.drawable.ic_navigation_listings:
                Amplitude.getInstance().logEvent("PAGE_CATEGORIES");
                break;
            case R.drawable.ic_navigation_messages:
                Amplitude.getInstance().logEvent("PAGE_MESSAGES");
                break;
            case R.drawable.ic_navigation_profile:
                Amplitude.getInstance().logEvent("PAGE_PROFILE");
                break;
            case R.drawable.ic_marker_nav:
                break;
            case R.drawable.ic_navigation_settings:
                Amplitude.getInstance().logEvent("PAGE_SETTINGS");
                break;
        }

        for (int i = 0; i < ic_navigation.length; i++) {
            if (i != 2) {
                AppCompatImageView iv = mNavigation.getChildAt(i).findViewById(R.id.image);
                ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(getResources().getColor(R.color.grey_dark)));

            }
        }
        if (menu != 2) {
            AppCompatImageView iv = mNavigation.getChildAt(menu).findViewById(R.id.image);
            ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(getResources().getColor(R.color.navigation_bar)));

        }


    }


    /**
     * Fetches the chat's messages after the last stored index, stores them, then opens the chat.
     * The success, error and unknown-error callbacks all call getChat, so the conversation opens
     * even when the fetch fails, showing what is stored locally.
     */
    private void getMessages(final long chatId) {
        Jobify.getConversationMessagesNew(chatId, DBHandler.getInstance().getLastMessageIndex(chatId), true)
                .setListener(new RequestListener<ResponseMessages<ResponseMessage>>(this) {
                    @Override
                    public void onForeground(ResponseMessages result) {
                        super.onForeground(result);

                        DBHandler.getInstance().addMessageList(result.getMessages(), chatId);
                        Log.v("messages", "onForeground result  = " + result);
                        getChat(chatId);
                    }

                    @Override
                    public void onError(Request r, Exception ex) {
                        super.onError(r, ex);

                        ex.printStackTrace();
                        getChat(chatId);

                    }

                    @Override
                    public void onUnknownError(Response<ResponseMessages<ResponseMessage>> response) {
                        super.onUnknownError(response);
                        getChat(chatId);
                    }
                }).run();
    }

    /**
     * Loads the conversation and opens ConversationActivity with it; nothing is opened unless the
     * request reaches onForeground.
     */
    private void getChat(final long chatId) {
        Jobify.getConversation(chatId)
                .setListener(new RequestListener<ResponseConversation>(this) {
                    @Override
                    public void onForeground(ResponseConversation result) {
                        super.onForeground(result);

                        startActivity(ConversationActivity.getIntent(MainActivity.this, result, true));
                    }
                }).run();
    }

    /**
     * Back from any tab other than 2 returns to page 2 instead of the default handling; only on
     * page 2 does it reach super.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager.getCurrentItem() == 2)
            super.onBackPressed();
        else
            mViewPager.setCurrentItem(2, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers to the profile page's own requests reach it through super.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 5 is the storage request made by requestStoragePermission. On a grant it resumes
        // the stored image Uri with the same two branches as handleIntent; a denial or an empty
        // result does nothing.
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fragmentMyProfile != null) {
                    mViewPager.setCurrentItem(0, true);
                    fragmentMyProfile.updateAdapter(image);
                } else {
                    fragmentMyProfile = FragmentMyProfile.newInstance();
                    mViewPager.setCurrentItem(0, true);
                    handleSendImage(image);

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the code onMap uses for MapActivity, whose getProfile returns "profile" true to
        // open page 0. RESULT_REDIRECT_TO_MESSAGES moves to the messages page whatever the result
        // code.
        if (requestCode == 200) {

            if (data != null && data.getBooleanExtra("profile", false)) {
                goPage(0);
            }
        } else if (requestCode == RESULT_REDIRECT_TO_MESSAGES) {
            mViewPager.setCurrentItem(3, true);
        }
    }

    @Override
    protected void onResume() {
        // On each resume the shared BillingClientConnection is pointed at this instance so
        // onPurchase reaches the visible activity; a failing purchase query is only printed.
        super.onResume();

        BillingClientConnection.getInstance().setActivity(this);
        BillingClientConnection.getInstance().setListener(this);

        try {
            BillingClientConnection.getInstance().queryMyPurchasesNonAsync(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a content Uri to a file path through the media DATA column. Returns "" on any failure:
     * no cursor, no column, or no row, and for a path outside shared storage, since the app that
     * provides the Uri may name any file, the app's own private ones too.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // getColumnIndexOrThrow throws when the column is absent, and a null cursor throws
            // here too; both end in the catch and return "".
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The return value of moveToFirst is not checked; on an empty cursor the getString
            // below throws, which also yields "".
            cursor.moveToFirst();
            // Canonicalizing resolves ".." and symbolic links, so the prefix test sees where the
            // file really is. The added separator keeps a sibling such as "/sdcard2/a.jpg" from
            // matching a root of "/sdcard".
            File file = new File(cursor.getString(column_index)).getCanonicalFile();
            return file.getPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator) ? file.getPath() : "";
        } catch (Exception e) {

            return "";
        } finally {
            // Runs on every path, including both early returns, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onMap(List<ResponseJobWithCategoryIdProfile> data) {
        // The listings go to MapActivity under "list", which it reads back as an ArrayList; code
        // 200 lets onActivityResult react when the map asks for the profile page.
        Intent i = new Intent(this, MapActivity.class);
        i.putExtra("list", (Serializable) data);
        startActivityForResult(i, 200);
    }

    @Override
    public void onPurchase(PurchaseInfo purchaseInfo, boolean redeem) {
        // Forwards the purchase to doNotifyServerAboutPurchase with a null third argument.
        doNotifyServerAboutPurchase(purchaseInfo, redeem, null);
    }

    @Override
    public void goPage(int i) {
        mViewPager.setCurrentItem(i, true);
    }

    @Override
    public void updateBadge(boolean unread) {
        // Only tab 3, messages, can show the badge, and only when unread is true; every other
        // tab's badge is hidden on each call.
        for (int i = 0; i < ic_navigation.length; i++) {
            if (i == 3) {
                if (unread) {
                    mNavigation.getChildAt(i).findViewById(R.id.badge).setVisibility(View.VISIBLE);

                } else {
                    mNavigation.getChildAt(i).findViewById(R.id.badge).setVisibility(View.GONE);

                }
            } else {
                mNavigation.getChildAt(i).findViewById(R.id.badge).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void getMyProfile() {
        // Moves to page 0, the profile page.
        mViewPager.setCurrentItem(0, true);
    }

    @Override
    public void onLoginFacebook(final LoginResult loginResult) {

        // Reads the SDK's current access token instead of loginResult; an expired token is only
        // logged and nothing else happens.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        L.v("fblogin", "access token received");
        if (accessToken.isExpired()) {
            Log.v("main", "token expired");
        } else {
            L.v("fblogin", "access token valid");

            Jobify.fbLogin(accessToken.getToken()).setListener(new RequestListener<ResponseSession>(MainActivity.this) {
                @Override
                public void onBackground(ResponseSession responseSession) {
                    super.onBackground(responseSession);

                    // Stores the session; the relaunched MainActivity reads it through isLoggedIn
                    // when building page 0, so the profile page replaces the login page.
                    Session.get().login(responseSession);
                }

                @Override
                public void onForeground(ResponseSession result) {
                    super.onForeground(result);

                    Intent intent = null;
                    // New users go to NewUserActivity and others to a fresh MainActivity; this
                    // instance is finished either way.
                    if (result.isNewUser()) {
                        intent = NewUserActivity.getIntent(MainActivity.this);
                    } else {
                        intent = new Intent(MainActivity.this, MainActivity.class);
                    }

                    MainActivity.this.finish();
                    MainActivity.this.startActivity(intent);

                }
            }).run();
        }
    }


    @Override
    public void onLoginJobify() {
        Log.v("MAIN", "MAINACTIVITY onLoginJobify");
        Amplitude.getInstance().logEvent("LOGIN_SIGNUP");
        // Logs the LOGIN_SIGNUP event and opens SignupActivity.
        startActivity(new Intent(this, SignupActivity.class));
    }

    @Override
    public void onVerify(String id, String text, String code, String by) {
        // by picks the channel. For "email", id and code must be numeric: Long.valueOf and
        // Integer.parseInt throw NumberFormatException otherwise, and nothing here catches it. For
        // "phone", the code goes to FireBaseAuth, whose result arrives in onCompletion. Any other
        // value does nothing.
        if ("email".equals(by)) {
            Jobify.verifyEmail(text, Long.valueOf(id), Integer.parseInt(code)).setListener(new RequestListener<ResponseSession>(MainActivity.this) {
                @Override
                public void onBackground(ResponseSession responseSession) {
                    super.onBackground(responseSession);

                    Session.get().login(responseSession);
                }

                @Override
                public void onForeground(ResponseSession result) {
                    super.onForeground(result);

                    Intent intent = null;
                    if (result.isNewUser()) {
                        intent = NewUserActivity.getIntent(MainActivity.this);
                    } else {
                        intent = new Intent(MainActivity.this, MainActivity.class);
                    }

                    MainActivity.this.startActivity(intent);
                    MainActivity.this.finish();
                }
            }).run();
        }else if("phone".equals(by)){
            mAuth.verifyPhoneNumberWithCode(code);
        }
    }

    @Override
    public void onCompletion(String phone,String token) {

        // Called by FireBaseAuth after phone verification; exchanges the phone number and token
        // for a session, then follows the same new-user or restart path as the email flow.
        Jobify.verifyPhoneFireBase(phone, token).setListener(new RequestListener<ResponseSession>(MainActivity.this) {
            @Override
            public void onBackground(ResponseSession responseSession) {
                super.onBackground(responseSession);

                Session.get().login(responseSession);
            }

            @Override
            public void onForeground(ResponseSession result) {
                super.onForeground(result);

                Intent intent = null;
                if (result.isNewUser()) {
                    intent = NewUserActivity.getIntent(MainActivity.this);
                } else {
                    intent = new Intent(MainActivity.this, MainActivity.class);
                }

                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();
            }
        }).run();
    }

    @Override
    public void onCodeSent(String id, String phone) {
        // Shows FragmentVerify in fragment_container with "phone" as its channel, so its code
        // comes back through onVerify to mAuth; the transaction goes on the back stack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, FragmentVerify.newInstance(id, phone, "phone")).addToBackStack(null).commit();

    }


}
