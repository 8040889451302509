/*
 * Builds the settings screen as a column of rows, one for each entry of the static table, each
 * inflated from a row layout and added to the view's container. A row's click listener switches on
 * the entry's string id. Guests get a profile prompt for every entry except privacy policy, and
 * the deactivate row is not built for them at all. Two rows get extra widgets: the first gets a
 * notification switch kept in step with the session and the server, and the fifth gets a currency
 * label that opens a server-fed currency picker. Purchase results and profile prompts reach the
 * host through OnFragmentInteractionListener.
 */
package com.garsator.jobify.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.garsator.android.comm.Request;
import com.garsator.jobify.CountryPicker.Country;
import com.garsator.jobify.CountryPicker.CountryPickerAdapter;
import com.garsator.jobify.CountryPicker.CountryPickerUtils;
import com.garsator.jobify.activity.FavoritesActivity;
import com.garsator.jobify.activity.PurchaseActivity;
import com.garsator.jobify.activity.SplashActivity;
import com.garsator.jobify.activity.SupportActivity;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseCurrencies;
import com.garsator.jobify.response.ResponseCurrency;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.utils.DialogDelegate;

import java.util.ArrayList;
import java.util.List;

public class FragmentSettings extends JobifyFragment {

    /**
     * Each pair is a string id for the row text and a drawable id for its icon, in display order.
     * The click switch keys on the string id, while the extra widgets key on the position: index 0
     * is notifications and index 4 is currency.
     */
    private static final int[][] strings = {
            {R.string.notifications, R.drawable.icon_notification},
            {R.string.invite_your_friends, R.drawable.icon_invite},
            {R.string.favorites, R.drawable.ic_favorites},
            {R.string.get_more_visibility, R.drawable.ic_feature_home_w},
            {R.string.currency, R.drawable.icon_currency},
            {R.string.support, R.drawable.icon_support},
            {R.string.rate_jobify, R.drawable.icon_rate},
            {R.string.privacy_policy, R.drawable.icon_privacy},
            {R.string.deactivate_account, R.drawable.icon_deactivate}};
    private OnFragmentInteractionListener mListener;
    /**
     * Holds the most recently built currency picker dialog; the selection callback dismisses this
     * field rather than its own dialog argument.
     */
    private AlertDialog mdialog;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Filled from the getCurrencies response on each picker opening and read by the search watcher
     * to filter the adapter.
     */
    List<ResponseCurrency> currencies = new ArrayList<>();
    /**
     * Rebuilt each time the currency list arrives, so the search watcher always filters the
     * adapter of the latest picker.
     */
    private CountryPickerAdapter mAdapter;

    public static FragmentSettings newInstance() {
        FragmentSettings fragment = new FragmentSettings();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the base class profile prompt; goPage(0) runs only when the delegate reports close as
     * false.
     */
    private void dialogProfile() {
        super.dialogProfile(new DialogDelegate() {
            @Override
            public void onClick(boolean close) {
                if (!close)
                    mListener.goPage(0);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout container = view.findViewById(R.id.container);
        // i stays the table index even when a row is skipped, so the i == 0 and i == 4 checks
        // below still hit notifications and currency. Deactivate is the last entry, so skipping it
        // shifts no other position.
        for (int i = 0; i < strings.length; i++) {
            if (strings[i][0] == R.string.deactivate_account && !Session.get().isLoggedIn())
                continue;
            // Inflated with attachToRoot false so it can be added later with full-width layout
            // params.
            View row = getLayoutInflater().inflate(R.layout.view_settings, container, false);
            ((TextView) row.findViewById(R.id.text)).setText(strings[i][0]);
            ((ImageView) row.findViewById(R.id.image)).setImageResource(strings[i][1]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For guests, every row except privacy policy opens the profile prompt instead
                    // of its action.
                    if (!Session.get().isLoggedIn() && strings[index][0] != R.string.privacy_policy) {
                        dialogProfile();
                    } else {
                        switch (strings[index][0]) {
                            // Only logs the event; the picker itself is opened by the click
                            // listener set on the row's inner container further down.
                            case R.string.currency: {
                                Amplitude.getInstance().logEvent("SETTINGS_CURRENCY");
                            }
                            break;
                            case R.string.deactivate_account: {
                                showDialogDeactivate();
                            }
                            break;
                            case R.string.favorites: {
                                startActivity(new Intent(getActivity(), FavoritesActivity.class));
                            }
                            break;
                            case R.string.get_more_visibility: {
                                // Request code 2 is the one onActivityResult checks for the
                                // purchase result.
                                startActivityForResult(new Intent(getActivity(), PurchaseActivity.class), 2);

                            }
                            break;
                            case R.string.invite_your_friends: {
                                Amplitude.getInstance().logEvent("SETTINGS_INVITE_FRIENDS");
                                // Opens a share chooser whose text is the two invite strings
                                // joined by a newline, with the app name as subject.
                                startActivity(ShareCompat.IntentBuilder.from(getActivity())
                                        .setChooserTitle(R.string.invite_your_friends)
                                        .setType("text/plain")
                                        .setSubject(getContext().getString(R.string.app_name))
                                        .setText(v.getContext().getString(R.string.invite_text) + '\n' + v.getContext().getString(R.string.invite_text_continued))
                                        .createChooserIntent());
                            }
                            break;
                            case R.string.notifications: {
                                // Flipping the switch here goes through setChecked, which fires
                                // the switch's change listener whenever the state actually
                                // changes; the guest check and the server request happen there.
                                ViewGroup container = v.findViewById(R.id.container);
                                SwitchCompat toggle = (SwitchCompat) container.getChildAt(1);
                                toggle.setChecked(!toggle.isChecked());
                                Amplitude.getInstance().logEvent(toggle.isChecked() ? "SETTINGS_NOTIFICATION_ON" : "SETTINGS_NOTIFICATION_OFF");
                            }
                            break;
                            case R.string.privacy_policy: {
                                Amplitude.getInstance().logEvent("SETTINGS_PRIVACY_POLICY");
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse("http://jobs.example/privacy"));
                                startActivity(browserIntent);
                            }
                            break;
                            case R.string.rate_jobify: {
                                Amplitude.getInstance().logEvent("SETTINGS_RATE");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens the app's store page through a market URI built from this
                                // package's name.
                                intent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                                startActivity(intent);
                            }
                            break;
                            case R.string.support: {
                                Amplitude.getInstance().logEvent("SETTINGS_SUPPORT");
                                startActivity(new Intent(getContext(), SupportActivity.class));
                            }
                            break;
                        }
                    }
                }

                // Carries the loop index into the listener, because the loop variable i changes on
                // each pass and can't be captured by the anonymous class.
                private int index;

                // Returns this so the index can be set in the same expression that registers the
                // listener.
                View.OnClickListener setIndex(int index) {
                    this.index = index;
                    return this;
                }
            }.setIndex(i));
            // Position 0 is the notifications entry; it gets a switch pinned to the right edge and
            // centered vertically in the row's inner container.
            if (i == 0) {
                final RelativeLayout layout = row.findViewById(R.id.container);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                final SwitchCompat toggle = new SwitchCompat(layout.getContext());
                toggle.setShowText(false);
                // Starts from the session's stored notification setting.
                toggle.setChecked(Session.get().isNotification());
                layout.addView(toggle, params);
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        // Guests can't change the setting: the switch is forced back on and the
                        // profile prompt opens once: setChecked does not call this listener
                        // again while it runs.
                        if (!Session.get().isLoggedIn()) {
                            toggle.setChecked(true);
                            dialogProfile();
                        } else if (isChecked != Session.get().isNotification()) {
                            // The session is updated before the request. onError and handleError
                            // put back the previous value and the switch with it; putting the
                            // switch back calls this listener with the session's value, which
                            // sends nothing.
                            Session.get().setNotification(isChecked);
                            // isChecked is final so both error callbacks can restore the opposite
                            // value after the request fails.
                            Jobify.notification_enable_disable(isChecked).setListener(new RequestListener<Response>(FragmentSettings.this) {
                                @Override
                                public void onError(Request request, Exception exception) {
                                    super.onError(request, exception);
                                    Session.get().setNotification(!isChecked);
                                    toggle.setChecked(!isChecked);
                                }

                                @Override
                                public void handleError() {
                                    super.handleError();
                                    Session.get().setNotification(!isChecked);
                                    toggle.setChecked(!isChecked);
                                }
                            }).run();
                        }
                    }
                });
            }
            // Position 4 is the currency entry; it gets a label on the right showing the session
            // currency and a click listener that opens the picker.
            if (i == 4) {
                final RelativeLayout layout = row.findViewById(R.id.container);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                final TextView tv = new TextView(layout.getContext());
                tv.setTextColor(getResources().getColor(R.color.dark_grey));
                // The picker content is inflated once per settings view and reused by every dialog
                // opened from this row.
                final View content = LayoutInflater.from(getContext()).inflate(R.layout.fragment_country_picker, layout, false);
                EditText data = content.findViewById(R.id.data);
/*-----------------------------------------Adapter of Recycler view----------------------------------------------*/
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!Session.get().isLoggedIn()) {
                            dialogProfile();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            // A view can have only one parent, so the content is detached from the
                            // previous dialog before being set on a new one; otherwise adding it
                            // again would throw.
                            if (content.getParent() != null)
                                ((ViewGroup) content.getParent()).removeView(content);
                            builder.setView(content);
                            mdialog = builder.create();
                            mRecyclerView = content.findViewById(R.id.recycler);
                            mLinearLayoutManager = new LinearLayoutManager(getActivity());
                            mRecyclerView.setLayoutManager(mLinearLayoutManager);
                            // Each tap fetches the currency list again; the dialog is shown only
                            // once the list has arrived, in onForeground.
                            Jobify.getCurrencies().setListener(new RequestListener<ResponseCurrencies>((JobifyActivity) getActivity()) {
                                @Override
                                public void onBackground(ResponseCurrencies response) {
                                    super.onBackground(response);
                                }

                                @Override
                                public void onForeground(ResponseCurrencies response) {
                                    super.onForeground(response);
                                    currencies = response.getCurrencies();
                                    // Keeps only the countries matching the currencies the server
                                    // returned, for display in the picker.
                                    ArrayList<Country> allCountry = CountryPickerUtils.getSpecificCountries(getActivity(), currencies);
                                    mAdapter = new CountryPickerAdapter(getContext(), allCountry, true, mdialog, new CountryPickerAdapter.CountryPickerListener() {
                                        @Override
                                        public void onSelectCountry(Country country, final AlertDialog dialog) {
                                            // Selecting a country sends its currency to the
                                            // server; the session and the label change only after
                                            // the response comes back.
                                            Jobify.setCurrency(country.getmCountryCurrency()).setListener(new RequestListener<ResponseCurrency>((JobifyActivity) getActivity()) {
                                                @Override
                                                public void onBackground(ResponseCurrency response) {
                                                    super.onBackground(response);
                                                }

                                                @Override
                                                public void onForeground(ResponseCurrency response) {
                                                    super.onForeground(response);
                                                    // The session stores the code the server returned,
                                                    // and the label then reads it back from the session,
                                                    // so both show the same value.
                                                    Session.get().setCurrency(response.getCode());
                                                    tv.setText(Session.get().getCurrency());
                                                    mdialog.dismiss();
                                                }
                                            }).run();
                                        }
                                    });
                                    mRecyclerView.setAdapter(mAdapter);
                                    mdialog.show();
                                }
                            }).run();
                        }
                    }
                });
/*-----------------------------------------Close Adapter-----------------------------------------------------*/

                data.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Whitespace-only text skips filtering; empty text brings back the
                        // full list.
                        if (s.length() == 0 || !s.toString().trim().isEmpty()) {
                            // The filter works on the list from the last fetch and the adapter
                            // built from it.
                            CountryPickerUtils.filteredCurrencies(s.toString(), currencies, mAdapter, getContext());
                        }
                    }
                });
                // Shows the stored currency before any picker has been opened.
                tv.setText(Session.get().getCurrency());
                layout.addView(tv, params);
            }
            container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Supplies the settings layout, whose R.id.container receives the rows built in onViewCreated.
     */
    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_settings;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only when the host implements the interface; otherwise it stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to a detached host.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the purchase screen started with request code 2, and only an OK result
        // carrying data.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && null != data) {
            // A purchase sends the host to page 2; failing that, the notalents flag asks the host
            // to load the profile.
            if (data.getBooleanExtra("purchased", false)) {
                mListener.goPage(2);
            } else if (data.getBooleanExtra("notalents", false)) {
                mListener.getMyProfile();
            }
        }
    }

    /**
     * Confirms before deactivating. On confirm, the request's background callback clears the
     * session, and the foreground callback resets the analytics user, opens the splash screen and
     * finishes the host activity.
     */
    private void showDialogDeactivate() {
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle(R.string.deactivate_account)
                .setMessage(R.string.deactivate_account_msg)
                .setPositiveButton(R.string.deactivate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Amplitude.getInstance().logEvent("SETTINGS_DEACTIVATE_ACCOUNT");
                        Jobify.deactivate().setListener(new RequestListener<Response>((JobifyActivity) getActivity()) {
                            @Override
                            public void onBackground(Response response) {
                                super.onBackground(response);
                                Session.get().invalidateSession();
                            }

                            @Override
                            public void onForeground(Response response) {
                                super.onForeground(response);
                                Amplitude.getInstance().setUserId("NO_USER");
                                startActivity(new Intent(getContext(), SplashActivity.class));
                                getActivity().finish();
                            }
                        }).run();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        // AlertDialog buttons exist only after the dialog has been shown, so the colors are set
        // after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.blue));
    }

    /**
     * Implemented by the host. goPage moves to another page, 0 after the profile prompt and 2
     * after a purchase, and getMyProfile reloads the user's profile.
     */
    public interface OnFragmentInteractionListener {
        void goPage(int page);

        void getMyProfile();
    }
}
