/*
 * A RecyclerView adapter that lists Country rows inside an AlertDialog. Each row shows the flag,
 * the name and either the currency or the dial code, depending on mShowCodeorCurr. filterList
 * replaces the displayed list wholesale. Clicking a row hands the country and the dialog to the
 * listener, which decides what to do with the dialog.
 */
package com.garsator.jobify.CountryPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;

public class CountryPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<Country> mFilteredList;
    /**
     * The list currently shown; filterList replaces it, so filters must rebuild from a full list,
     * as CountryPickerUtils does.
     */
    ArrayList<Country> mCountries;
    CountryPickerListener mListener;
    /**
     * Unboxed in bind(), so null throws NullPointerException; true shows currency, false shows
     * dial code.
     */
    Boolean mShowCodeorCurr;
    /**
     * The adapter never dismisses this dialog; it is only passed to the listener.
     */
    AlertDialog mDialog;


    public CountryPickerAdapter(Context context, ArrayList<Country> countries,
                                Boolean showCodeorCurr, AlertDialog dialog, CountryPickerListener listener) {

        this.context = context;
        this.mCountries = countries;
        this.mListener = listener;
        this.mShowCodeorCurr = showCodeorCurr;
        this.mDialog = dialog;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_picker, parent, false);
        return new CountryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ((CountryHolder) holder).bind(mCountries.get(position), mListener);

    }

    @Override
    public int getItemCount() {
            return mCountries.size();
    }


    public void filterList(ArrayList<Country> filteredList) {
        // Keeps the caller's list itself, not a copy, so later changes to that list alter the item
        // count without notification.
        mCountries = filteredList;
        // Rebinds every visible row, as no finer change information is available.
        notifyDataSetChanged();
    }


    public class CountryHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mCountryName;
        private TextView mCodeorCurr;
        private Country country;

        public CountryHolder(View iView) {
            super(iView);

            mImage = iView.findViewById(R.id.flag);
            mCountryName = iView.findViewById(R.id.country);
            mCodeorCurr = iView.findViewById(R.id.currorcode);

        }

        public void bind(Country item, CountryPickerListener listener) {

                this.country = item;
                Glide.with(itemView.getContext())
                        .load(country.getFlagId())
                        .into(mImage);
                mCountryName.setText(country.getmCountryFullName());

                if (mShowCodeorCurr)
                    mCodeorCurr.setText(country.getmCountryCurrency());
                else
                    mCodeorCurr.setText(country.getmCountryDialCode());


                // The listener is reassigned on every bind because holders are recycled; a stale
                // one would report the wrong country.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelectCountry(item, mDialog);
                    }
                });
        }
    }


    /**
     * Implementations receive the dialog as well, so they can close it after a selection.
     */
    public interface CountryPickerListener extends Serializable {

        void onSelectCountry(Country country, AlertDialog dialog);
    }
}
