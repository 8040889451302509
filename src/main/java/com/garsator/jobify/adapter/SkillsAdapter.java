/*
 * Defines SkillsAdapter and its row holders for listing skill offers, with an optional feature row
 * at the top of the list.
 */
package com.garsator.jobify.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.session.Session;

import java.util.ArrayList;

/**
 * Supplies a LoadMoreAdapter with skill offers, each shown with its provider's profile. When
 * canBeFeatured is set, position 0 becomes a promotional feature row with a spinning image tinted
 * by the color hex string, and every other position is a skill row. Row taps, the overflow menu,
 * the heart button and the feature row are all forwarded to Listener. The rating, favorite and
 * search flags are copied into each SkillHolder when it is created, while color is read at bind
 * time. Rows for the session user's own skills hide the menu and favorite button.
 */
public class SkillsAdapter implements LoadMoreAdapter.SemiAdapter<ResponseJobWithCategoryIdProfile> {

    private Listener mListener;
    /**
     * Hex color digits without the leading '#', which is added before Color.parseColor; for
     * example "1E88E5" becomes "#1E88E5". A null value leaves the default colors in place.
     */
    private String color;
    private boolean showRating;
    private boolean fromSearch;
    private final int TYPE_FEATURE_ME = 1;
    private final int TYPE_SKILL = 2;
    private boolean showFavorite;
    /**
     * When true, position 0 is the feature row instead of a skill.
     */
    private boolean canBeFeatured;

    public SkillsAdapter(Listener listener, boolean showRating, boolean showFavorite, boolean fromSearch, boolean canBeFeatured) {
        this.canBeFeatured = canBeFeatured;
        this.mListener = listener;
        this.showRating = showRating;
        this.showFavorite = showFavorite;
        this.fromSearch = fromSearch;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isShowFavorite() {
        return showFavorite;
    }

    /**
     * Holders that already exist keep the flag they were built with; only holders created later
     * pick up the new value.
     */
    public void setShowFavorite(boolean showFavorite) {
        this.showFavorite = showFavorite;
    }

    public boolean isShowRating() {
        return showRating;
    }

    /**
     * Like setShowFavorite, this affects only holders created after the call.
     */
    public void setShowRating(boolean showRating) {
        this.showRating = showRating;
    }

    public void setCanBeFeatured(boolean canBeFeatured) {
        this.canBeFeatured = canBeFeatured;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type code other than TYPE_SKILL inflates the feature row.
        if (viewType == TYPE_SKILL) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.view_skill, parent, false);
            return new SkillHolder(view, showRating, showFavorite, fromSearch);
        } else {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.view_featureme_cat, parent, false);
            return new FeatureMeHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, ArrayList<ResponseJobWithCategoryIdProfile> mObjects) {
        if (holder instanceof SkillHolder) {
            SkillHolder skillHolder = (SkillHolder) holder;
            skillHolder.bind(mObjects.get(position), color);

            // An item without a profile gets no row, menu or favorite handlers, as each of them
            // needs the profile; those of the holder's earlier item are cleared.
            if (mObjects.get(position).getProfile() == null) {
                holder.itemView.setOnClickListener(null);
                holder.itemView.findViewById(R.id.menu).setOnClickListener(null);
                skillHolder.mFavorite.setOnClickListener(null);
                return;
            }

            // Replaces any row handler left by the holder's earlier item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the skill stored as the row's tag by SkillHolder.bind.
                    Log.v("HAJAR", "onSkillClick =  " + ((ResponseJobWithCategoryIdProfile) view.getTag()).toString());

                    mListener.onSkillClick(mObjects.get(position), position);
                }
            });

            // The menu and heart are offered when nobody is logged in, or when the skill belongs
            // to another user.
            if (Session.get().getProfile() == null ||
                    Session.get().getProfile().getUserId() != mObjects.get(position).getProfile().getUserId()) {
                holder.itemView.findViewById(R.id.menu).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the menu button's grandparent view as the row view and the button
                        // itself as the anchor.
                        mListener.onMenu(mObjects.get(position), (View) v.getParent().getParent(), v);
                    }
                });
                skillHolder.mFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onHeartClicked(mObjects.get(position));
                    }
                });
            } else {
                // The user's own skill gets no menu or favorite button
                holder.itemView.findViewById(R.id.menu).setVisibility(View.GONE);
                skillHolder.mFavorite.setVisibility(View.GONE);

            }
        } else {
            // The feature row is recolored and its animation restarted on every bind, and a tap on
            // it goes to onFeatureMeHere.
            FeatureMeHolder featureMeHolder = (FeatureMeHolder) holder;
            featureMeHolder.bind();
            featureMeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onFeatureMeHere();
                }
            });
        }

    }

    /**
     * Inner (non-static) so bind can read the adapter's current color. The two circular images are
     * loaded only once, when the holder is created.
     */
    public class FeatureMeHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView imageIn;
        TextView label, label2;

        public FeatureMeHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            imageIn = itemView.findViewById(R.id.imagein);
            Glide.with(imageIn.getContext())
                    .load(R.drawable.blue_bg)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageIn);
            Glide.with(image.getContext())
                    .load(R.drawable.circle_home_colored)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image);

            label = itemView.findViewById(R.id.label);
            label2 = itemView.findViewById(R.id.txt);

        }

        /**
         * One full 360 degree turn over 4000 ms at constant speed, then r runs. Below Jelly Bean,
         * which withEndAction requires, nothing animates.
         */
        private void animate(final Runnable r) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                image.animate().rotationBy(360f).withEndAction(r).setDuration(4000).setInterpolator(new LinearInterpolator()).
                        start();
        }

        /**
         * Without a color the texts and inner image keep their layout colors, and the image does
         * not spin.
         */
        public void bind() {
            if (color == null)
                return;
            imageIn.setColorFilter(Color.parseColor("#" + color));
            label.setTextColor(Color.parseColor("#" + color));
            label2.setTextColor(Color.parseColor("#" + color));

            // Keeps the image rotating by restarting the animation when it ends
            animate(new Runnable() {
                @Override
                public void run() {
                    animate(this);
                }
            });
        }

    }

    /**
     * With canBeFeatured, position 0 gives TYPE_FEATURE_ME (1) and position 1 onward TYPE_SKILL
     * (2); without it, every position gives 2.
     */
    @Override
    public int getItemViewType(int position, ArrayList<ResponseJobWithCategoryIdProfile> mObjects) {
        if (canBeFeatured && position == 0)
            return TYPE_FEATURE_ME;
        else return TYPE_SKILL;
    }


    /**
     * Row count equals the loaded count, so when featuring is on, the item at position 0 is shown
     * as the feature row.
     */
    @Override
    public int getCount(int loadedCount) {
        return loadedCount;
    }

    /**
     * Static, so the display flags are fixed per holder at creation and are not read live from the
     * adapter.
     */
    public static class SkillHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;
        private TextView mTextName;
        private RatingBar mRating;
        private TextView mPrice;
        private TextView mDistance;
        private TextView talent;


        private ImageView mMedal;
        private ImageView mFavorite;
        private boolean showRating;
        private boolean fromSearch;
        private boolean showFavorite;

        public SkillHolder(View itemView, boolean showRating, boolean showFavorite, boolean fromSearch) {
            super(itemView);
            this.showRating = showRating;
            this.fromSearch = fromSearch;
            mImage = itemView.findViewById(R.id.image);
            mTextName = itemView.findViewById(R.id.textname);
            mRating = itemView.findViewById(R.id.rating);
            mPrice = itemView.findViewById(R.id.textprice);
            mDistance = itemView.findViewById(R.id.textdistance);
            mMedal = itemView.findViewById(R.id.medal);
            mFavorite = itemView.findViewById(R.id.imagefavorite);
            talent = itemView.findViewById(R.id.talent);
            this.showFavorite = showFavorite;

        }

        public void bind(ResponseJobWithCategoryIdProfile skill, String color) {
            Log.v("HAJAR", "CALLING bind FAV = " + showFavorite);
            // An item without a profile hides the row, which a recycled holder would otherwise
            // show with its earlier item's views.
            itemView.setVisibility(skill.getProfile() == null ? View.INVISIBLE : View.VISIBLE);
            if (skill.getProfile() == null)
                return;
            // The tag lets the row click handler read back the skill this row shows.
            itemView.setTag(skill);
            // Loads the profile picture's thumbnail URL from Jobify.getThumbnail, caching every
            // variant on disk and cropping it to a circle.
            Glide.with(itemView.getContext()).load(Jobify.getThumbnail(skill.getProfile().getProfilePicture())).
                    apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).
                    apply(RequestOptions.circleCropTransform()).
                    into(mImage);

            mTextName.setText(skill.getProfile().getFullName());

            if (showRating) {
                mRating.setRating((float) skill.getRating());
                mRating.setVisibility(View.VISIBLE);
            } else {
                mRating.setVisibility(View.GONE);
            }

            // In search results the skill's category label is shown, since the list may mix
            // categories.
            if (fromSearch) {
                talent.setVisibility(View.VISIBLE);
                talent.setText(skill.getCategory().getLabel());
            } else {
                talent.setVisibility(View.GONE);
            }

            // Payment type 1 appends the per-session suffix and any other value the per-hour
            // suffix; for example, fees "50" becomes "50" followed by the per_session string.
            if (skill.getPaymentType() == 1) {
                mPrice.setText(skill.getFees().concat(itemView.getContext().getString(R.string.per_session)));
            } else {
                mPrice.setText(skill.getFees().concat(itemView.getContext().getString(R.string.per_hour)));
            }


            // Paid skills show a medal tinted with the adapter color when one is set.
            if (skill.isPaid()) {
                mMedal.setVisibility(View.VISIBLE);
                if (color != null)
                    mMedal.setColorFilter(Color.parseColor("#" + color));
            } else {
                mMedal.setVisibility(View.GONE);
            }

            // Distance is shown only when the session holds both latitude and longitude.
            if (Session.get().getLatitude() != null && Session.get().getLongitude() != null) {
                mDistance.setVisibility(View.VISIBLE);
                // Checks the device's system locale, not the app's. For Arabic, the distance text
                // is passed through Utils.getUSNumber and the km string is appended; other
                // languages show calculateDistance's text as it is.
                if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ar")) {
                    mDistance.setText(Utils.getUSNumber(Utils.calculateDistance(
                            itemView.getContext(), Session.get().getLatitude(), Session.get().getLongitude(),
                            skill.getLatitude(), skill.getLongitude())).concat(itemView.getContext().getString(R.string.km)));

                } else
                    mDistance.setText(Utils.calculateDistance(
                            itemView.getContext(), Session.get().getLatitude(), Session.get().getLongitude(),
                            skill.getLatitude(), skill.getLongitude()));
            } else {
                mDistance.setVisibility(View.GONE);
            }


            // A favorite shows the filled heart untinted; otherwise the outline heart is tinted
            // dark grey.
            if (!showFavorite) {
                mFavorite.setVisibility(View.GONE);
            } else {
                mFavorite.setVisibility(View.VISIBLE);
                if (skill.getProfile().isFavorite())
                    mFavorite.setColorFilter(0);
                else
                    mFavorite.setColorFilter(mFavorite.getContext().getResources().getColor(R.color.grey_dark));

                mFavorite.setImageDrawable(mFavorite.getContext().getResources().getDrawable(skill.getProfile().isFavorite() ? R.drawable.ic_favfilled : R.drawable.ic_favorites));


            }


        }
    }

    /**
     * Callbacks for the skill rows and the feature row, all invoked from onBindViewHolder's click
     * handlers.
     */
    public interface Listener {

        /**
         * Receives the row's item and the position it held when it was bound.
         */
        void onSkillClick(ResponseJobWithCategoryIdProfile skill, int position);

        void onFeatureMeHere();

        /**
         * itemView is the menu button's grandparent view, and anchor is the menu button that was
         * tapped.
         */
        void onMenu(ResponseJobWithCategoryIdProfile skill, View itemView, View anchor);

        void onHeartClicked(ResponseJobWithCategoryIdProfile skill);


    }
}
