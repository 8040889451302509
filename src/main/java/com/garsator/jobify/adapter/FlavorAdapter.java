/*
 * Binds flavor buttons with their promotion text. The chosen button gets server-supplied
 * background and text colours, and the rest are grey with black text. A delegate is told which
 * flavor was chosen. Selection is matched by flavor id, so it follows the flavor when it is
 * rebound into a different button, and binding position 0 while nothing is highlighted clicks that
 * button, which makes the first flavor the default. setList drops the highlight and the selection
 * so the new list starts again from its first item. Every bind parses both colour strings, so they
 * must be set before the first bind.
 */
package com.garsator.jobify.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.response.ResponseFlavor;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of flavor buttons; mCheckedFlavor is the chosen flavor and mCheckedButton the
 * button last highlighted for it. Buttons are recycled, so each bind highlights only the chosen
 * flavor's button.
 */
public class FlavorAdapter extends RecyclerView.Adapter<FlavorAdapter.ViewHolder> {

    private List<ResponseFlavor> mFlavors = new ArrayList<>();
    private Button mCheckedButton;
    private ResponseFlavor mCheckedFlavor;
    private FlavorAdapterDelegate mListener;
    /**
     * Hex colour without the leading '#', which binding adds before Color.parseColor, e.g.
     * "FF8800" becomes "#FF8800"; a null or malformed value makes parseColor throw.
     */
    private String backgroundColor;
    private String textColor;

    public FlavorAdapter(List<ResponseFlavor> flavors, FlavorAdapterDelegate listener) {
        this.mFlavors = flavors;
        this.mListener = listener;
    }

    public void setmCheckedButton(Button mCheckedButton) {
        this.mCheckedButton = mCheckedButton;
    }

    public void setList(List<ResponseFlavor> flavors) {
        // The old highlighted button may now show another flavor, so it is put back to grey before
        // the reference is dropped.
        if (mCheckedButton != null) {
            Utils.updateBackground(R.drawable.bg_grey, mCheckedButton);
            Utils.updateTextColor(R.color.black, mCheckedButton);
        }
        mCheckedButton = null;
        mCheckedFlavor = null;
        this.mFlavors = flavors;
        notifyDataSetChanged();
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    @NonNull
    @Override
    public FlavorAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_flavor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FlavorAdapter.ViewHolder holder, int position) {
        ResponseFlavor flavor = mFlavors.get(position);
        holder.flavorButton.setText(flavor.getFlavorTitle());
        holder.promotion.setText(flavor.getPromotion());
        holder.flavorButton.setTag(flavor);
        // Promotion text is drawn in the same colour used as the chosen button's background.
        Utils.updateTextColorFromServer(Color.parseColor("#" + backgroundColor), holder.promotion);
        // The match is by id, not by button, because a recycled button can hold a different
        // flavor; the highlight reference moves to whichever button now shows the chosen flavor.
        if (mCheckedFlavor != null && flavor.getId() == mCheckedFlavor.getId()) {
            mCheckedButton = holder.flavorButton;
            Utils.drawBackground(Color.parseColor("#" + backgroundColor), mCheckedButton, 12.0f, 0);
            Utils.updateTextColorFromServer(Color.parseColor("#" + textColor), mCheckedButton);
        } else {
            Utils.updateBackground(R.drawable.bg_grey, holder.flavorButton);
            Utils.updateTextColor(R.color.black, holder.flavorButton);
        }
        if (mCheckedButton == null && position == 0) {
            holder.flavorButton.performClick();
        }
        holder.flavorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flavor comes from the tag, which each bind resets, rather than from the
                // bound position.
                ResponseFlavor flavor = (ResponseFlavor) view.getTag();
                // Nothing is highlighted yet, so the tapped button is simply coloured.
                if (mCheckedButton == null) {
                    mCheckedButton = (Button) view;
                    Utils.drawBackground(Color.parseColor("#" + backgroundColor), view, 12.0f, 0);
                    Utils.updateTextColorFromServer(Color.parseColor("#" + textColor), mCheckedButton);
                } else {
                    // Tapping the flavor that is already chosen changes nothing and does not call
                    // the delegate again.
                    if (flavor.getId() == mCheckedFlavor.getId()) {
                        return;
                    } else {
                        // Otherwise the previous button goes back to grey before the tapped one
                        // takes the chosen colours.
                        Utils.updateBackground(R.drawable.bg_grey, mCheckedButton);
                        Utils.updateTextColor(R.color.black, mCheckedButton);
                        mCheckedButton = (Button) view;
                        Utils.drawBackground(Color.parseColor("#" + backgroundColor), view, 12.0f, 0);
                        Utils.updateTextColorFromServer(Color.parseColor("#" + textColor), mCheckedButton);
                    }
                }
                mCheckedFlavor = flavor;
                // The delegate receives the flavor stored on the newly highlighted button, which
                // is the tapped flavor, and checked is always true.
                mListener.onClick(mCheckedButton == null ? null : (ResponseFlavor) mCheckedButton.getTag(), true);
            }

        });
        // Clicking row 0 once its handler is attached makes the first flavor the default; the
        // click sets mCheckedButton, so later binds of row 0 skip this.
        if (position == 0 && mCheckedButton == null) {
            holder.flavorButton.performClick();
        }
    }


    @Override
    public int getItemCount() {
        return mFlavors.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button flavorButton;
        TextView promotion;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            flavorButton = itemView.findViewById(R.id.button);
            promotion = itemView.findViewById(R.id.promotion);

        }
    }

    public interface FlavorAdapterDelegate {
        void onClick(ResponseFlavor checkedFlavor, boolean checked);
    }
}
