/*
 * Runs the signup form: an email field, a phone field and a dial code chosen from a country picker
 * dialog. The dial code starts from the default country, and each pick updates the flag image, the
 * code label and the stored code string. Continue passes the email, that code string and the phone
 * text to the host through OnFragmentInteractionListener. The host must implement that interface,
 * or attaching throws.
 */
package com.garsator.jobify.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.garsator.jobify.CountryPicker.Country;
import com.garsator.jobify.CountryPicker.CountryPickerAdapter;
import com.garsator.jobify.CountryPicker.CountryPickerUtils;
import com.garsator.jobify.base.JobifyFragment;

public class FragmentSignup extends JobifyFragment {

    private EditText mInputEmail, mInputPhone;
    private OnFragmentInteractionListener mListener;
    private LinearLayout mLinearlayout;
    private RecyclerView mRecyclerView;
    CountryPickerAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private EditText mSearch;
    ImageView mFlag;
    TextView mcountryCode;
    /**
     * Copied from the dial code label after the default is set and after each pick; it is the
     * value sent on continue.
     */
    String mCountrycodewithplus;

    public static FragmentSignup newInstance() {
        FragmentSignup f = new FragmentSignup();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v("DEVTAG", "FragmentSignup onViewCreated");
        mInputEmail = view.findViewById(R.id.inputemail);
        mInputPhone = view.findViewById(R.id.inputphone);
        mLinearlayout = view.findViewById(R.id.phonecode);
        mFlag = view.findViewById(R.id.flag);
        mcountryCode = view.findViewById(R.id.dial);

        // The flag is loaded with Glide from the country's flag resource id, and the label shows
        // its dial code.
        final Country defaultCountry = CountryPickerUtils.getDefaultCountry(getContext());
        Glide.with(getActivity())
                .load(defaultCountry.getFlagId())
                .into(mFlag);
        mcountryCode.setText(defaultCountry.getmCountryDialCode());
        mLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // A new picker view and dialog are built on every tap. v is the phonecode layout
                // itself, so findViewById returns v, which serves only as the root for layout
                // params.
                View content = LayoutInflater.from(getContext()).inflate(R.layout.fragment_country_picker, (LinearLayout) v.findViewById(R.id.phonecode), false);
                if (content.getParent() != null)
                    ((ViewGroup) content.getParent()).removeView(content);
                builder.setView(content);
                mRecyclerView = content.findViewById(R.id.recycler);
                mLinearLayoutManager = new LinearLayoutManager(getActivity());
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                mSearch = content.findViewById(R.id.data);
                final AlertDialog mdialog = builder.create();
                // Lists every country; a pick updates the flag and the label, copies the label
                // text into mCountrycodewithplus and closes the dialog.
                mAdapter = new CountryPickerAdapter(getContext(), CountryPickerUtils.getAllCountries(getContext()), false, mdialog, new CountryPickerAdapter.CountryPickerListener() {
                    @Override
                    public void onSelectCountry(Country country, final AlertDialog mdialog) {
                        String countrycode = country.getmCountryDialCode();
                        Integer countryflag = country.getFlagId();
                        Glide.with(getActivity())
                                .load(countryflag)
                                .into(mFlag);
                        mcountryCode.setText(countrycode);
                        mCountrycodewithplus = mcountryCode.getText().toString();
                        mdialog.dismiss();
                    }
                });
/*-----------------------------------------Adapter of Recycler view----------------------------------------------*/
                mRecyclerView.setAdapter(mAdapter);
                // Shown right away, since the country list is local and needs no request.
                mdialog.show();
/*-----------------------------------------Close Adapter-----------------------------------------------------*/
                mSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only text that is exactly one space is skipped; for example "  " or "a "
                        // is still passed to the filter.
                        if (!" ".equals(s.toString())) {
                            CountryPickerUtils.filter(s.toString(), mAdapter, getContext());
                        }
                    }
                });
            }
        });
        // Sets the code sent on continue to the default country's dial code, before any pick.
        mCountrycodewithplus = mcountryCode.getText().toString();

        view.findViewById(R.id.buttoncontinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored code string, which is updated together with the label, along
                // with the raw email and phone text.
                mListener.onSignup(mInputEmail.getText().toString(), mCountrycodewithplus, mInputPhone.getText().toString());
            }
        });
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_signup;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the interface fails at once with a RuntimeException naming
        // the host.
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

    /**
     * Receives the raw form values; no checking of them is done here.
     */
    public interface OnFragmentInteractionListener {
        void onSignup(String email, String countryCode, String phone);
    }
}
