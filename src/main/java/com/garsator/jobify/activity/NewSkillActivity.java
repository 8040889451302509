/*
 * Guides the user through adding a skill. A category comes either from the intent or from
 * FragmentListingsSelect and then FragmentCategory. If the profile lacks a picture or intro,
 * FragmentAddIntro is shown before FragmentPrice. The price screen's onSubmit sends the skill for
 * the chosen category. mCategory is shared across these steps and saved across recreation.
 */
package com.garsator.jobify.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.fragment.FragmentAddIntro;
import com.garsator.jobify.fragment.FragmentCategory;
import com.garsator.jobify.fragment.FragmentListingsSelect;
import com.garsator.jobify.fragment.FragmentPrice;
import com.garsator.jobify.response.ResponseCategory;
import com.garsator.jobify.session.Session;

public class NewSkillActivity extends CategoryActivity implements FragmentListingsSelect.OnFragmentInteractionListener, FragmentPrice.OnFragmentInteractionListener, FragmentAddIntro.OnFragmentInteractionListener {
    private static final String EXTRA_CATEGORY = "category";
    /**
     * Category the skill is added under; it must be set before onSubmit reads its id.
     */
    ResponseCategory mCategory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so a category picked during the flow survives
        // recreation.
        if(savedInstanceState != null){
            mCategory = (ResponseCategory) savedInstanceState.getSerializable("mCategory");
        }else if(getIntent().hasExtra(EXTRA_CATEGORY)){
            // The logged event differs by whether the caller supplied a category.
            Amplitude.getInstance().logEvent("PROFILE_TALENT_ADD_EMPTY_CAT");
            mCategory = (ResponseCategory) getIntent().getSerializableExtra(EXTRA_CATEGORY);
        }else{
            Amplitude.getInstance().logEvent("PROFILE_TALENT_ADD");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("mCategory", mCategory);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Fragment getFragment() {
        // A supplied category skips selection and goes straight to intro or price.
        if(getIntent().hasExtra(EXTRA_CATEGORY))return getFragmentForCategory();
        return FragmentListingsSelect.newInstance();
    }

    @Override
    public void onCategory(ResponseCategory response) {
        mCategory = response;
        // Opens the subcategory screen for the chosen category id, with an empty second argument.
        Fragment fragment = FragmentCategory.newInstance(mCategory.getCategoryInfo().getId(), "");
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    Fragment getFragmentForCategory(){
        // Intro is needed when the picture is null or equals the literal "0:defaults/user.png", or
        // when the brief intro is null or empty.
        if(Session.get().getProfile().getProfilePicture() == null || Session.get().getProfile().getProfilePicture().equals("0:defaults/user.png") || Session.get().getProfile().getBriefIntro() == null || Session.get().getProfile().getBriefIntro().isEmpty()) {
            return FragmentAddIntro.newInstance();
        } else {
            return FragmentPrice.newInstance();
        }
    }

    @Override
    protected void onSubCategory(final ResponseCategory response, String empty) {
        // The subcategory response replaces the parent category, so the skill is filed under it.
        mCategory = response;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, getFragmentForCategory()).addToBackStack(null).commit();
    }

    @Override
    public void doneAddInfo() {
        // Once the intro is added, the flow continues to the price step.
        Fragment fragment = FragmentPrice.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }


    @Override
    public void onSubmit(double price, boolean hourly) {
        // Hourly pricing is sent as 2 and fixed pricing as 1. The other values are fixed, and the
        // position comes from the session.
        Jobify.addNewSkill(
                mCategory.getCategoryInfo().getId(),
                "",
                "",
                price,
                hourly ? 2 : 1,
                1,
                false,
                Session.get().getLatitude(),
                Session.get().getLongitude())
                .setListener(new RequestListener<Response>(this) {
                    @Override
                    public void onForeground(Response response) {
                        super.onForeground(response);
                        setResult(RESULT_OK);
                        // While the session's added-talent flag is false, the activity stays open
                        // and a rating dialog appears instead of finishing; onaddedTalent runs
                        // after either branch.
                        if(Session.get().addedTalent())finish();
                        else{
                            Utils.showDialogRate(NewSkillActivity.this, NewSkillActivity.this);
                        }
                        Session.get().onaddedTalent();
                    }
                })
                .run();
    }
}
