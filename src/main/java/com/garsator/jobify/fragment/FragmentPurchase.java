/*
 * Shows one product as a card with its title, description, optional colours and up to two optional
 * images, all taken from the ResponseProduct passed to newInstance. onCreate reads the product
 * from the arguments and onViewCreated draws it.
 */
package com.garsator.jobify.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.response.ResponseProduct;

public class FragmentPurchase extends JobifyFragment {


    public static final String ARG_PRODUCT = "product";

    ResponseProduct mProduct;
    private CardView mCard;


    public FragmentPurchase() {
    }

    /**
     * The product travels as a Serializable in the arguments; onViewCreated reads mProduct without
     * a null check, so the fragment needs to be created here.
     */
    public static Fragment newInstance(ResponseProduct product) {
        FragmentPurchase fragment = new FragmentPurchase();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProduct = (ResponseProduct) getArguments().getSerializable(ARG_PRODUCT);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.title);
        TextView description = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.image);
        ImageView explanatoryImage = view.findViewById(R.id.explanatory_image);
        mCard = view.findViewById(R.id.card);
        description.setText(mProduct.getDescription());
        title.setText(mProduct.getTitle());
        // Lets a long title scroll inside its view.
        title.setMovementMethod(new ScrollingMovementMethod());
        // Colours arrive without the leading #, which is added here; Color.parseColor accepts
        // forms such as #RRGGBB or #AARRGGBB, so "1A2B3C" becomes "#1A2B3C", and other forms throw
        // IllegalArgumentException.
        if (mProduct.getTextColor() != null && !mProduct.getTextColor().isEmpty()) {
            title.setTextColor(Color.parseColor("#" + mProduct.getTextColor()));
            description.setTextColor(Color.parseColor("#" + mProduct.getTextColor()));
        }
        // Without a product colour the card keeps the background from the layout.
        if (mProduct.getColor() != null && !mProduct.getColor().isEmpty()) {
            mCard.setCardBackgroundColor(Color.parseColor("#" + mProduct.getColor()));
        }
        // Each image view is shown only for a non-empty URL and set to GONE otherwise, so a
        // missing image takes no space.
        if (mProduct.getImage() != null && !mProduct.getImage().isEmpty()) {
            image.setVisibility(View.VISIBLE);
            Glide.with(image.getContext()).load(mProduct.getImage()).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        if (mProduct.getExplanatoryImage() != null && !mProduct.getExplanatoryImage().isEmpty()) {
            explanatoryImage.setVisibility(View.VISIBLE);
            Glide.with(explanatoryImage.getContext()).load(mProduct.getExplanatoryImage()).into(explanatoryImage);
        } else {
            explanatoryImage.setVisibility(View.GONE);
        }


    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_purchase;
    }
}
