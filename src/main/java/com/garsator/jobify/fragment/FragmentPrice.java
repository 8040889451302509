/*
 * Asks for a price and whether it is charged per hour or per service, then hands both to the host
 * activity through onSubmit. Creating it with fees and a payment code pre-fills the amount,
 * preselects the rate type and relabels the button; the plain factory starts with an empty field
 * and hourly selected. mHourly holds the rate choice: the two rate views change it and it is kept
 * across recreation.
 */
package com.garsator.jobify.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.approteam.Jobify.R;
import com.garsator.android.utils.L;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.session.Session;

public class FragmentPrice extends JobifyFragment {

    private static final String ARG_FEES = "fees";
    private static final String ARG_PAYMENT = "pauyment";
    private View mViewHourly;
    private View mViewServicely;
    /**
     * true selects the hourly view and false the service view; updateButtons mirrors it on screen.
     */
    private boolean mHourly = true;
    private EditText mInputPrice;
    private OnFragmentInteractionListener mListener;

    public FragmentPrice() {
        // Required empty public constructor
    }

    /**
     * Sets an empty Bundle, so getArguments() is non-null but holds neither key.
     */
    public static FragmentPrice newInstance() {
        FragmentPrice fragment = new FragmentPrice();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * payment 2 means hourly; any other value means per service.
     */
    public static FragmentPrice newInstance(double fees, int payment) {
        FragmentPrice fragment = new FragmentPrice();
        Bundle args = new Bundle();
        L.v("price_debug", "newInstance: " + fees);
        args.putDouble(ARG_FEES, fees);
        args.putInt(ARG_PAYMENT, payment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored value is kept; onViewCreated applies ARG_PAYMENT only on a fresh start.
        if (savedInstanceState != null) {
            mHourly = savedInstanceState.getBoolean("mHourly");

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.textcurrency)).setText(Session.get().getCurrency());
        mInputPrice = view.findViewById(R.id.inputprice);
        Utils.showSoftKeyboard(mInputPrice.getContext(), mInputPrice);
        if (getArguments().containsKey(ARG_FEES)) {
            L.v("price_debug", "FEES: " + getArguments().getDouble(ARG_FEES));
            // The double is shown through String.valueOf, so 25 appears as "25.0".
            mInputPrice.setText(String.valueOf(getArguments().getDouble(ARG_FEES)));
        }

        mViewHourly = view.findViewById(R.id.buttonratehourly);
        mViewServicely = view.findViewById(R.id.buttonrateservice);
        if (savedInstanceState == null && getArguments().containsKey(ARG_PAYMENT)) {
            // Example: payment 2 gives mHourly true, payment 1 gives false.
            mHourly = getArguments().getInt(ARG_PAYMENT) == 2;
        }
        updateButtons();

        View.OnClickListener onView = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view decides: the hourly view sets true, the service view false.
                mHourly = v == mViewHourly;
                updateButtons();
            }
        };
        mViewHourly.setOnClickListener(onView);
        mViewServicely.setOnClickListener(onView);

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Input such as "." makes Double.valueOf throw. The catch prints it and asks
                    // for the price again, so nothing is submitted and the keyboard stays open.
                    if (!mInputPrice.getText().toString().isEmpty()) {
                        // Passes the parsed amount and the rate type to the host; the keyboard is
                        // hidden only after a value was sent.
                        mListener.onSubmit(Double.valueOf(mInputPrice.getText().toString()), mHourly);
                        Utils.hideKeyboardFrom(mInputPrice.getContext(), mInputPrice);
                    } else {
                        Toast.makeText(getView().getContext(), R.string.fill_missing_data, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getView().getContext(), R.string.fill_missing_data, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only the fees-and-payment factory sets this key, so only that path relabels the button.
        if (getArguments().containsKey(ARG_PAYMENT)) {
            ((TextView) view.findViewById(R.id.button)).setText(R.string.save_changes);
        }
    }

    /**
     * Keeps exactly one of the two rate views selected.
     */
    private void updateButtons() {
        if (mHourly) {
            mViewHourly.setSelected(true);
            mViewServicely.setSelected(false);
        } else {
            mViewHourly.setSelected(false);
            mViewServicely.setSelected(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate so the choice survives recreation instead of falling back to the
        // argument.
        outState.putBoolean("mHourly", mHourly);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement onSubmit; any other context throws at attach.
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
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_price;
    }


    public interface OnFragmentInteractionListener {
        void onSubmit(double fees, boolean hourly);
    }
}
