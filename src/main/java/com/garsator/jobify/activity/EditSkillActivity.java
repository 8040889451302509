/*
 * Edits the fee of one existing skill while keeping CategoryActivity's navigation. If the session
 * profile has a non-default picture and a non-empty brief intro, it opens FragmentPrice directly;
 * otherwise FragmentAddIntro comes first, and doneAddInfo then moves on to FragmentPrice. onSubmit
 * sends the new fee through editSkill for the skill id from the intent, then returns RESULT_OK and
 * closes. The fees and payment type extras fill in the price form.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.fragment.FragmentAddIntro;
import com.garsator.jobify.fragment.FragmentPrice;
import com.garsator.jobify.session.Session;

public class EditSkillActivity extends CategoryActivity implements FragmentPrice.OnFragmentInteractionListener,
        FragmentAddIntro.OnFragmentInteractionListener {


    private static final String EXTRA_SKILL = "skill";
    private static final String EXTRA_FEES = "fees";
    private static final String EXTRA_PAYMENT_TYPE = "type";
    /**
     * Set to -1 when the intent has no skill extra.
     */
    private long mSkillId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkillId = getIntent().getLongExtra(EXTRA_SKILL, -1);

        if (savedInstanceState == null)
            Amplitude.getInstance().logEvent("PROFILE_TALENT_UPDATE");
    }

    /**
     * getFragment and doneAddInfo read these extras back, with 0 as the default for fees and 1 for
     * type.
     */
    public static Intent getIntent(Context context, long id,double fees, int type) {
        Intent intent = new Intent(context, EditSkillActivity.class);
        intent.putExtra(EXTRA_SKILL, id);
        intent.putExtra(EXTRA_FEES, fees);
        intent.putExtra(EXTRA_PAYMENT_TYPE, type);
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Fragment getFragment() {

        // A missing or default picture, or a missing or empty intro, sends the user to
        // FragmentAddIntro before pricing.
        if (Session.get().getProfile().getProfilePicture() != null && !Session.get().getProfile().getProfilePicture().equals("0:defaults/user.png") && Session.get().getProfile().getBriefIntro() != null && !Session.get().getProfile().getBriefIntro().isEmpty())
            return FragmentPrice.newInstance(getIntent().getDoubleExtra(EXTRA_FEES, 0),getIntent().getIntExtra(EXTRA_PAYMENT_TYPE, 1));
        else
            return FragmentAddIntro.newInstance();
    }

    @Override
    public void onSubmit(double fees, boolean hourly) {
        // hourly maps to payment type 2 and not hourly to 1. The result is set and the screen
        // closed only inside onForeground.
        Jobify.editSkill(mSkillId,"","",fees,hourly?2:1,1,false, Session.get().getLatitude(), Session.get().getLongitude()).setListener(new RequestListener<Response>(this) {
            @Override
            public void onForeground(Response response) {
                super.onForeground(response);
                setResult(RESULT_OK);
                finish();
            }
        }).run();
    }

    @Override
    public void doneAddInfo() {
        // Added to the back stack, so pressing back from the price form returns to the intro form.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentPrice.newInstance(getIntent().getDoubleExtra(EXTRA_FEES, 0),getIntent().getIntExtra(EXTRA_PAYMENT_TYPE, 1))).addToBackStack(null).commit();
    }


}
