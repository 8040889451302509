/*
 * Lets the user pick one of a profile's talents, type a message and choose a phone connection,
 * then passes the talent id, message and connection id to the host activity through onSubmit.
 * Talents are fetched once through Jobify.getMySkills, or restored from saved state, then filtered
 * to status 1 and drawn into the fixed tiles of the lltalents layout. Tapping a tile changes
 * mSkillId and redraws the tiles. The phone spinner holds a placeholder at position 0 followed by
 * the session's phone connections; choosing the placeholder opens NewPhoneActivity, and a
 * RESULT_OK return rebuilds the spinner.
 */
package com.garsator.jobify.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.garsator.android.cache.Cacher;
import com.garsator.android.widget.CircularIconView;
import com.garsator.jobify.activity.NewPhoneActivity;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseJobWithCategoryInfo;
import com.garsator.jobify.response.ResponseJobs;
import com.garsator.jobify.response.ResponsePhoneConnection;
import com.garsator.jobify.response.ResponseProfileFinal;
import com.garsator.jobify.session.Session;

import java.util.ArrayList;
import java.util.List;

public class FragmentRequest extends JobifyFragment {


    private OnFragmentInteractionListener mListener;
    private EditText mInputMessage;
    private AppCompatSpinner mSpinner;
    private View[] mTalents;
    /**
     * The talent list being shown. updateTalents and redrawTalents filter it in place, and
     * onSaveInstanceState saves it so onCreate can restore it and skip the network fetch.
     */
    private ResponseJobs<ResponseJobWithCategoryInfo> mSkills;

    /**
     * Holds -1 until a talent list is drawn. updateTalents then sets it to the first shown talent,
     * and a tile click overwrites it. The send button passes it on unchanged.
     */
    long mSkillId = -1;
    ResponseJobWithCategoryInfo skill;

    /**
     * Read from the session profile on each view creation. The spinner adapter reads this list
     * directly, so its size decides what the closed placeholder shows.
     */
    List<ResponsePhoneConnection> phoneConnectionsSession;

    // Placeholder item at position 0 of the phone spinner
    final ResponsePhoneConnection add = new ResponsePhoneConnection();

    public static FragmentRequest newInstance() {
        FragmentRequest fragment = new FragmentRequest();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The cast is unchecked; the value under this key is the one put by
            // onSaveInstanceState.
            mSkills = (ResponseJobs<ResponseJobWithCategoryInfo>) savedInstanceState.getSerializable("mSkills");
        }

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInputMessage = view.findViewById(R.id.inputmessage);
        // The size() checks below and in the adapter expect this list to be non-null.
        phoneConnectionsSession = Session.get().getProfile().getConnections().getPhoneConnections();
        if (mSkills == null) {
            // The fetch runs only when no list is held. The result is cached under "myskills" in
            // onBackground, then drawn in onForeground.
            Jobify.getMySkills(mListener.getProfile().getUserId())
                    .setListener(new RequestListener<ResponseJobs<ResponseJobWithCategoryInfo>>((JobifyActivity) getActivity()) {
                        @Override
                        public void onBackground(ResponseJobs<ResponseJobWithCategoryInfo> result) {
                            super.onBackground(result);
                            Cacher.get().setSerializable("myskills", result);
                        }

                        @Override
                        public void onForeground(ResponseJobs<ResponseJobWithCategoryInfo> result) {
                            super.onForeground(result);
                            updateTalents(result);
                            // The heading uses the count after updateTalents has dropped skills
                            // whose status is not 1. With two active skills, "*" becomes "s"; with
                            // one, it becomes a space. "#" becomes the full name plus "'s".
                            mSkills = result;
                            ((TextView) view.findViewById(R.id.choose))
                                    .setText(getString(R.string.choose_talent)
                                            .replace("#", mListener.getProfile().getFullName().concat("'s"))
                                            .replace("*", result.getSkills().size() > 1 ? "s" : " "));
                        }
                    }).run();
        }

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the skill that perpareView or RestoreView bound to this tile.
                skill = (ResponseJobWithCategoryInfo) v.getTag();
                mSkillId = skill.getSkillId();
                // Uses redrawTalents rather than updateTalents, because updateTalents would reset
                // mSkillId to the first talent.
                redrawTalents(mSkills);

            }
        };
        ViewGroup viewGroup = view.findViewById(R.id.lltalents);
        // Makes one slot per child tile. Tiles start invisible until a talent list is drawn.
        mTalents = new View[viewGroup.getChildCount()];
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            mTalents[i] = viewGroup.getChildAt(i);
            mTalents[i].setOnClickListener(onClickListener);
            mTalents[i].setVisibility(View.INVISIBLE);
        }
        // A list already held (restored, or kept while only the view was rebuilt) fills the new
        // tiles.
        if (mSkills != null)
            updateTalents(mSkills);

        mSpinner = view.findViewById(R.id.spinnerphone);
        // The prompt shows the first session phone, or the choose-phone text when there are none.
        if (phoneConnectionsSession.size() > 0)
            mSpinner.setPrompt(phoneConnectionsSession.get(0).getPhone());
        else {
            mSpinner.setPrompt(getString(R.string.choose_phone));
        }
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Compares by identity with the placeholder object. Any real connection is ignored
                // here and is only read when sending.
                if (adapterView.getAdapter().getItem(position) == add) {
                    Intent intent = NewPhoneActivity.getIntent(getContext());
                    startActivityForResult(intent, 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Fills the spinner with the placeholder and the session phones.
        updateData();
        view.findViewById(R.id.buttoncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        view.findViewById(R.id.buttonsend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("RequestDebug", "skilldId = " + mSkillId);
                ResponsePhoneConnection selectedPhone = (ResponsePhoneConnection) mSpinner.getSelectedItem();
                // Checks run in order. First, a blank or spaces-only message shows a toast.
                // Second, if phones exist but nothing is selected, the first phone's connection id
                // is used. Third, if there are no phones or the placeholder at position 0 is
                // selected, the user is asked to choose a phone. Otherwise the selected phone's
                // connection id is sent. For example, with two phones and position 0 selected, the
                // third branch shows a toast.
                if (" ".equals(mInputMessage.getText().toString()) || mInputMessage.getText().toString().trim().length() == 0) {
                    Toast.makeText(getContext(), R.string.please_type_msg, Toast.LENGTH_SHORT).show();
                } else if (phoneConnectionsSession.size() > 0 && selectedPhone == null) {
                    mListener.onSubmit(mSkillId, mInputMessage.getText().toString(), phoneConnectionsSession.get(0).getConnectionId());
                } else if (phoneConnectionsSession.size() == 0 || mSpinner.getSelectedItemPosition() == 0 || selectedPhone == null) {
                    Toast.makeText(getContext(), R.string.choose_phone, Toast.LENGTH_SHORT).show();
                } else {
                    mListener.onSubmit(mSkillId, mInputMessage.getText().toString(), selectedPhone.getConnectionId());
                }

            }
        });


    }

    @Override
    protected int getContentView(Bundle arguments) {
        return R.layout.fragment_request;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must supply the profile and receive onSubmit, so attaching to any
        // other context throws.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled NewPhoneActivity leaves the spinner as it is. RESULT_OK rebuilds it from
        // phoneConnectionsSession.
        if (resultCode == Activity.RESULT_OK) {
            updateData();
        }
    }

    private void updateData() {
        // Copies the session phones so that inserting the placeholder does not change the session
        // list. Session index k ends up at spinner position k + 1.
        List<ResponsePhoneConnection> connections = new ArrayList<>();
        if (phoneConnectionsSession != null)
            for (ResponsePhoneConnection connection : phoneConnectionsSession) {
                connections.add(connection);
            }
        connections.add(0, add);

        ArrayAdapter<ResponsePhoneConnection> adapter = new ArrayAdapter<ResponsePhoneConnection>(mSpinner.getContext(), android.R.layout.simple_list_item_1, connections) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Uses the text1 child when the row layout has one, or else the row itself as the
                // TextView.
                TextView textView = view.findViewById(android.R.id.text1) != null ? (TextView) view.findViewById(android.R.id.text1) : (TextView) view;

                // In the closed spinner, the placeholder shows the first session phone or the
                // choose-phone text. In the dropdown, it shows the add-phone label instead.
                if (getItem(position) == add) {
                    if (phoneConnectionsSession.size() > 0)
                        textView.setText(phoneConnectionsSession.get(0).getPhone());
                    else
                        textView.setText(R.string.choose_phone);
                } else {
                    textView.setText(getItem(position).getPhone());
                }
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1) != null ? (TextView) view.findViewById(android.R.id.text1) : (TextView) view;

                if (getItem(position) == add) {
                    textView.setText(R.string.add_phone);
                } else {
                    textView.setText(getItem(position).getPhone());
                }
                return view;
            }
        };
        mSpinner.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only while the placeholder is selected, so a phone the user already chose is
        // not reset by a new adapter.
        if (mSpinner != null && mSpinner.getSelectedItemPosition() == 0) {
            updateData();
        }
    }

    /**
     * Drops skills whose status is not 1, changing the list in place. It walks backwards so a
     * removal does not shift indices still to be visited. For example, statuses [1, 0, 1] become
     * two skills.
     */
    private void updateTalents(ResponseJobs<ResponseJobWithCategoryInfo> result) {
        mSkills = result;
        for (int i = result.getSkills().size() - 1; i >= 0; i--) {
            if (result.getSkills().get(i).getStatus() != 1) {
                result.getSkills().remove(i);
            }
        }
        for (int i = 0; i < mTalents.length; i++) {
            mTalents[i].setVisibility(View.VISIBLE);
        }
        // talentIndex counts drawn tiles from 1, so only the first drawn skill sets mSkillId.
        int i = 0, talentIndex = 1;
        for (; i < result.getSkills().size(); i++) {
            // Skills past the last tile are skipped, but the loop still runs to the list's end.
            // For example, with 5 skills and 4 tiles, the loop ends at i = 5 and the hiding loop
            // below does nothing. With 2 skills and 4 tiles, tiles 2 and 3 are hidden.
            if (i >= mTalents.length) {
                continue;
            }
            ResponseJobWithCategoryInfo skill = result.getSkills().get(i);
            if (talentIndex == 1) {
                mSkillId = skill.getSkillId();
            }
            perpareView(mTalents[i], skill, talentIndex);
            talentIndex++;
        }
        for (; i < mTalents.length; i++) {
            mTalents[i].setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Only sets the selected state to true and never clears it. It is meant for tiles drawn by
     * updateTalents; redraws use RestoreView. Color.parseColor throws IllegalArgumentException if
     * "#" plus the category background is not a valid color.
     */
    private void perpareView(View view, ResponseJobWithCategoryInfo skill, int index) {
        view.findViewById(R.id.buttondelete).setVisibility(View.GONE);
        view.setTag(skill);
        ((TextView) view.findViewById(R.id.text1)).setText(skill.getCategory().getLabel());
        Log.v("RequestDebug", "prepateViews skill id = " + mSkillId + " skill.getSkillId() = " + skill.getSkillId());
        if (mSkillId == skill.getSkillId())
            ((CircularIconView) view.findViewById(R.id.image)).setState(true);
        ((CircularIconView) view.findViewById(R.id.image))
                .setBackgroundColor(Color.parseColor("#" + skill.getCategory().getBackground()));
        // Payment type 1 gets the literal "/Session" suffix; any other value gets "/Hour".
        int paymentType = skill.getPaymentType();
        Glide.with(view.getContext())
                .load(skill.getCategory().getIcon())
                .into((ImageView) view.findViewById(R.id.image));
        if (paymentType == 1) {
            ((TextView) view.findViewById(R.id.text2))
                    .setText(skill.getFees().concat("/Session"));
        } else {
            ((TextView) view.findViewById(R.id.text2))
                    .setText(skill.getFees().concat("/Hour"));
        }
    }

    /**
     * Unlike perpareView, this sets the selected state both ways, so the previously chosen tile is
     * cleared. It also takes the fee suffix from string resources rather than literals.
     */
    private void RestoreView(View view, ResponseJobWithCategoryInfo skill) {
        view.findViewById(R.id.buttondelete).setVisibility(View.GONE);
        view.setTag(skill);
        ((TextView) view.findViewById(R.id.text1)).setText(skill.getCategory().getLabel());
        if (mSkillId == skill.getSkillId())
            ((CircularIconView) view.findViewById(R.id.image)).setState(true);
        else ((CircularIconView) view.findViewById(R.id.image)).setState(false);
        ((CircularIconView) view.findViewById(R.id.image))
                .setBackgroundColor(Color.parseColor("#" + skill.getCategory().getBackground()));
        int paymentType = skill.getPaymentType();
        Glide.with(view.getContext())
                .load(skill.getCategory().getIcon())
                .into((ImageView) view.findViewById(R.id.image));
        if (paymentType == 1) {
            ((TextView) view.findViewById(R.id.text2))
                    .setText(skill.getFees().concat(getContext().getString(R.string.per_session)));
        } else {
            ((TextView) view.findViewById(R.id.text2))
                    .setText(skill.getFees().concat(getContext().getString(R.string.per_hour)));
        }
    }

    /**
     * Applies the same filter and tile visibility steps as updateTalents, but leaves mSkillId
     * untouched so the tapped selection is kept.
     */
    private void redrawTalents(ResponseJobs<ResponseJobWithCategoryInfo> result) {
        mSkills = result;
        for (int i = result.getSkills().size() - 1; i >= 0; i--) {
            if (result.getSkills().get(i).getStatus() != 1) {
                result.getSkills().remove(i);
            }
        }
        for (int i = 0; i < mTalents.length; i++) {
            mTalents[i].setVisibility(View.VISIBLE);
        }
        int i = 0;
        for (; i < result.getSkills().size(); i++) {
            if (i >= mTalents.length) {
                continue;
            }
            ResponseJobWithCategoryInfo skill = result.getSkills().get(i);
            RestoreView(mTalents[i], skill);
        }
        for (; i < mTalents.length; i++) {
            mTalents[i].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list must be Serializable for the Bundle; onCreate reads it back under the same key.
        outState.putSerializable("mSkills", mSkills);
        super.onSaveInstanceState(outState);
    }

    /**
     * getProfile supplies the user id for the fetch and the full name for the heading. onSubmit
     * receives the skill id, the message text and the phone connection id.
     */
    public interface OnFragmentInteractionListener {

        ResponseProfileFinal getProfile();

        void onSubmit(long skillId, String message, long phoneId);
    }
}
