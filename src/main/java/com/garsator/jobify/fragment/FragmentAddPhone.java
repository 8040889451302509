/*
 * Collects a dial code and a phone number and hands both to the host through
 * OnFragmentInteractionListener.onAdd when Continue is tapped. The flag and dial code views start
 * from the default country. Tapping the code row opens a dialog with a searchable country list,
 * and picking a country rewrites the flag, the dial text and mCountrycodewithplus. Continue reads
 * that field as the code, and every path that sets the dial text also sets the field, so the two
 * stay equal. onAttach throws unless the host implements the listener.
 */
package com.garsator.jobify.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.garsator.jobify.CountryPicker.Country;
import com.garsator.jobify.CountryPicker.CountryPickerAdapter;
import com.garsator.jobify.CountryPicker.CountryPickerUtils;
import com.garsator.jobify.base.JobifyFragment;

/**
 * Phone number entry for a new phone connection: a dial code chosen from a country picker dialog
 * and the number. The host starts the verification.
 */
public class FragmentAddPhone extends JobifyFragment {

    private OnFragmentInteractionListener mListener;
    private EditText mInputPhone;
    private LinearLayout mLinearlayout;
    private RecyclerView mRecyclerView;
    CountryPickerAdapter mAdapter;
    private EditText mSearch;
    ImageView mFlag;
    TextView mcountryCode;
    String mCountrycodewithplus;

    /**
     * The arguments are an empty bundle, and nothing in the fragment reads them.
     */
    public static FragmentAddPhone newInstance() {
        FragmentAddPhone f = new FragmentAddPhone();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInputPhone = view.findViewById(R.id.inputphone);
        mLinearlayout = view.findViewById(R.id.phonecode);
        mFlag = view.findViewById(R.id.flag);
        mcountryCode = view.findViewById(R.id.dial);

        // The default country fills the flag and dial code before the user opens the picker.
        final Country defaultCountry = CountryPickerUtils.getDefaultCountry(getContext());
        Glide.with(getActivity())
                .load(defaultCountry.getFlagId())
                .into(mFlag);
        mcountryCode.setText(defaultCountry.getmCountryDialCode());
        // Set from the default country so Continue sends a code even if the picker is never
        // opened.
        mCountrycodewithplus = mcountryCode.getText().toString();

        // Each tap builds a new dialog, recycler and adapter over the full country list, so
        // mRecyclerView, mSearch and mAdapter always refer to the most recently opened dialog.
        mLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The tapped row is passed as parent only to supply layout params; attachToRoot
                // false keeps the content out of the row so the builder can use it as the dialog's
                // view.
                View content = LayoutInflater.from(getContext()).inflate(R.layout.fragment_country_picker, (ViewGroup) v, false);
                builder.setView(content);
                mRecyclerView = content.findViewById(R.id.recycler);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mSearch = content.findViewById(R.id.data);
                final AlertDialog mdialog = builder.create();
                // The dialog is handed to the adapter and comes back in onSelectCountry, which
                // lets the selection callback dismiss it.
                mAdapter = new CountryPickerAdapter(getContext(), CountryPickerUtils.getAllCountries(getContext()), false, mdialog, new CountryPickerAdapter.CountryPickerListener() {
                    @Override
                    public void onSelectCountry(Country country, final AlertDialog mdialog) {
                        Glide.with(getActivity())
                                .load(country.getFlagId())
                                .into(mFlag);
                        mcountryCode.setText(country.getmCountryDialCode());
                        // The code is read back from the text view, so the value sent is exactly
                        // the one displayed.
                        mCountrycodewithplus = mcountryCode.getText().toString();
                        mdialog.dismiss();
                    }
                });
                mRecyclerView.setAdapter(mAdapter);
                mdialog.show();
                // Only afterTextChanged acts: each edit refilters the adapter with the whole
                // current query.
                mSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        CountryPickerUtils.filter(s.toString(), mAdapter, getContext());
                    }
                });
            }
        });

        view.findViewById(R.id.buttoncontinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a number made only of spaces counts as empty, and an empty entry
                // shows a toast without reaching the host.
                String phone = mInputPhone.getText().toString().trim();
                if (phone.isEmpty()) {
                    Toast.makeText(getContext(), R.string.fill_missing_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard(getActivity());
                // The number is checked only for emptiness; its format and length are passed on as
                // typed.
                mListener.onAdd(mCountrycodewithplus, phone);
            }
        });
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_add_phone;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here guarantees mListener is set for as long as the fragment is attached.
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
        // Cleared so the fragment holds no reference to the activity after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * code is the dial code with its plus sign (e.g. "+961"), phone the number as typed.
         */
        void onAdd(String code, String phone);
    }
}
