/*
 * Runs the home tab, which shows trending experiences in a two-column grid, talent profiles in a
 * horizontal row and a strip of root categories. When the view is created it draws any cached home
 * response at once, then always asks the server for a fresh one, with a blocking spinner only if
 * nothing was cached. Each response replaces mHome, is cached again under "home", and its
 * categories are cached under getCacheIndex for CategoryActivity to read. Taps open category,
 * story or purchase screens for a result (request codes 3, 4 and 2), and onActivityResult reloads
 * or asks the host activity to show page 0.
 */
package com.garsator.jobify.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.android.comm.Request;
import com.garsator.jobify.activity.CategoryActivity;
import com.garsator.jobify.activity.HomeProfilesActivity;
import com.garsator.jobify.activity.PurchaseActivity;
import com.garsator.jobify.adapter.ExperiencesAdapter;
import com.garsator.jobify.adapter.TalentsAdapter;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseCategories;
import com.garsator.jobify.response.ResponseCategory;
import com.garsator.jobify.response.ResponseHome;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.utils.DialogDelegate;

import java.io.Serializable;
import java.util.List;

public class FragmentNewHomePage extends JobifyFragment {
    /**
     * Host activity, checked and set in onAttach and cleared in onDetach; goPage(0) is how this
     * tab sends the user to another page.
     */
    NewHomePageDelegate mListener;
    LinearLayout mCategoriesll;
    View mView;
    /**
     * Empty-category text from the latest categories response, handed to CategoryActivity through
     * getNoresultString and written to the saved state under "emptycat".
     */
    String emptyCat;
    /**
     * True when latitude or longitude was missing at view creation, so setMenuVisibility can
     * reload once both coordinates exist; it is reset after that reload.
     */
    boolean isNull = false;
    /**
     * The home response on screen; both adapters and their click handlers read profiles,
     * experiences, categories and productId from it.
     */
    ResponseHome mHome = null;
    TextView trendingTitle, talentsTitle, catTitle;
    @Override
    protected int getContentView ( Bundle savedInstanceState ) {
        return R.layout.fragment_new_home;
    }
    @Override
    public void onViewCreated ( View view, Bundle savedInstanceState ) {
        super.onViewCreated ( view, savedInstanceState );
        mView = view;
        // assignField must run before getcategories, which changes the recyclers' visibility and
        // fills mCategoriesll.
        assignField ( view );
        getcategories ( view );
    }

    RecyclerView mRecyclerExperience, mRecyclerTalent;
    private void assignField ( View view ) {
        mRecyclerTalent = view.findViewById ( R.id.recyclertalents );
        mRecyclerExperience = view.findViewById ( R.id.recyclerexperience );
       // Talents scroll sideways in one row, while experiences use a two-column grid.
       mRecyclerTalent.setLayoutManager ( new LinearLayoutManager (  mRecyclerTalent.getContext (), LinearLayoutManager.HORIZONTAL, false) );
        mRecyclerExperience.setLayoutManager ( new GridLayoutManager(mRecyclerExperience.getContext (), 2) ) ;

        mCategoriesll = view.findViewById ( R.id.llcategories );

    }

    ExperiencesAdapter mAdapterExperience;
    TalentsAdapter mAdapterTalents;
    public static FragmentNewHomePage newInstance ( ) {
        return new FragmentNewHomePage ( );
    }
    @Override
    public void onSaveInstanceState ( Bundle outState ) {
        super.onSaveInstanceState ( outState );
        outState.putString ( "emptycat", emptyCat );
    }



    protected Request<ResponseCategories> getRequest () {
        return Jobify.getTasksCategories ( );
    }

    ResponseCategories result;
    private void getcategories (View view ) {

        // Titles start hidden so an empty or loading screen shows no headings without content
        // under them.
        trendingTitle = view.findViewById ( R.id.titletrending );
        talentsTitle = view.findViewById ( R.id.titletalents );
        catTitle = view.findViewById ( R.id.selectcat );
        trendingTitle.setVisibility ( View.GONE );
        talentsTitle.setVisibility ( View.GONE );
        catTitle.setVisibility ( View.GONE );

        if ( Session.get ().getLongitude () == null || Session.get ().getLatitude () == null ) {
            isNull = true;
        }
        // AlwaysUseCache returns whatever response was last stored, however old, and null when
        // none exists yet, such as on first launch.
        mHome = Cacher.get ().getSerializable ( "home", Policy.Factory.AlwaysUseCache ( ) );
        if(mHome != null ) {
            // The cached categories are stored again under the shared key so CategoryActivity
            // finds the same list as the one drawn here.
            Cacher.get ().setSerializable ( getCacheIndex(),
                                            mHome.getCategories () );
            emptyCat = mHome.getCategories ().getEmptyCategory ();
            view.findViewById ( R.id.titletrending ).setVisibility ( View.VISIBLE );
            if(mHome.getProfiles ().isEmpty ()) {

                view.findViewById ( R.id.titletalents ).setVisibility ( View.GONE );
                mRecyclerTalent.setVisibility ( View.GONE );

            }
            else {
                mRecyclerTalent.setVisibility ( View.VISIBLE );

                view.findViewById ( R.id.titletalents ).setVisibility ( View.VISIBLE );
            }
            if(mHome.getExperiences ().isEmpty ()) {

                // The trending title made visible above is hidden again here when there are no
                // experiences.
                view.findViewById ( R.id.titletrending ).setVisibility ( View.GONE );
                mRecyclerExperience.setVisibility ( View.GONE );

            }

            setTalentsAdapter ();
            setExperiencesAdapter ();
            view.findViewById ( R.id.selectcat ).setVisibility ( View.VISIBLE );

            // The container is still empty here because the view was just created, so no
            // removeAllViews call is needed before adding.
            addCategories ( mHome.getCategories ().getCategories () );
        }
        // The spinner is shown only without a cached home: with a cached response the user already
        // sees content while the refresh runs quietly.
        getHome ( (mHome == null) );
    }

    @Override
    public void setMenuVisibility ( boolean menuVisible ) {
        super.setMenuVisibility ( menuVisible );
        Log.v ( "HOME_DEBUG", "CALLING setMenuVisibility menuVisible = " + menuVisible );

        // Reloads when this page becomes visible and either the session marks the home as stale,
        // or location was missing at creation and both coordinates have since arrived.
        if ( menuVisible && (Session.get ().shouldUpdateHome || ( isNull && Session.get ().getLongitude () != null && Session.get ().getLatitude () != null ) ) ) {
            Log.v ( "HOME_DEBUG", "CALLING setMenuVisibility shouldUpdateHome" );
            getHome ( true );
            isNull = false;
        }
    }

    private void getHome (final boolean showLoader) {

        // A missing coordinate is sent as 0, so a home can still be fetched without a location.
        Jobify.getHome ( Session.get().getLongitude() != null ? Session.get().getLongitude() : 0, Session.get().getLatitude() != null ? Session.get().getLatitude() : 0)
               .setListener ( new RequestListener<ResponseHome> ( this, new RequestListener.Options ().showLoader ( showLoader ) ) {
                   ProgressDialog loader;
                   @Override    public void onStart ( Request request ) {
                       if ( showLoader && getContext () != null ) {
                           // The dialog cannot be cancelled, which blocks the screen until
                           // hideLoader dismisses it; it is only built while the fragment has a
                           // context.
                           loader = new ProgressDialog ( getContext () );
                           loader.setMessage ( getString ( R.string.loading ) );
                           loader.setProgressStyle ( ProgressDialog.STYLE_SPINNER );
                           loader.setIndeterminate ( false );
                           loader.setCancelable ( false );
                           loader.show ( );
                       }
                   }

                   @Override protected void hideLoader ( String status ) {
                       if ( loader != null ) {
                           loader.dismiss ( );
                       }
                   }

                   @Override  public void onForeground (   final ResponseHome result ) {
                       super.onForeground ( result );
                       // Clearing the stale flag stops setMenuVisibility and request code 3 from
                       // fetching again until something sets it.
                       Session.get ().shouldUpdateHome ( false );
                       mHome = result;
                       // Stored so the next view creation can draw this response before its own
                       // request returns.
                       Cacher.get ().setSerializable ( "home", result );
                       Log.v ( "HOME_DEBUG", "result = " + result.toString ( ) );

                       Cacher.get ().setSerializable ( getCacheIndex ( ),
                                                       result.getCategories() );
                       emptyCat = result.getCategories ().getEmptyCategory ();
                       // Category views are rebuilt on every refresh; without this removal each
                       // reload would add a second set of buttons.
                       mCategoriesll.removeAllViews ();
                       trendingTitle.setVisibility ( View.VISIBLE );
                       if(result.getProfiles().isEmpty()) {
                           talentsTitle.setVisibility ( View.GONE );
                           mRecyclerTalent.setVisibility( View.GONE );
                       }
                       else {
                           mRecyclerTalent.setVisibility( View.VISIBLE );
                           talentsTitle.setVisibility ( View.VISIBLE );
                       }
                       if(result.getExperiences().isEmpty()) {
                           trendingTitle.setVisibility ( View.GONE );
                           mRecyclerExperience.setVisibility( View.GONE );
                       }
                       else {
                           mRecyclerExperience.setVisibility( View.VISIBLE );
                       }

                       // These adapter calls read mHome, so mHome must be assigned above before
                       // them.
                       setTalentsAdapter();
                       setExperiencesAdapter();
                       catTitle.setVisibility ( View.VISIBLE );
                       addCategories ( result.getCategories ().getCategories () );
                   }
               } ).run ( );
    }

    /**
     * The adapter is built once per view and later refreshes only swap its list; with no home
     * loaded, nothing happens.
     */
    private void setExperiencesAdapter ()
    {
        if(mHome == null)
            return;

        // The adapter is created once per recycler; later refreshes only hand it the new list.
        if(mRecyclerExperience.getAdapter()==null) {

            mAdapterExperience = new ExperiencesAdapter ( mHome.getExperiences (), new ExperiencesAdapter.ExperiencesAdapterListener (  ) {
                @Override
                public void onExperienceClicked ( int categoryID , int idExperiency) {
                    // Every category whose id matches is opened, because the loop does not stop at
                    // the first match.
                    List<ResponseCategory > categories = mHome.getCategories ().getCategories ();
                    for ( int i = 0 ; i < categories.size (); i++ ) {
                        if(categories.get ( i ).getCategoryInfo ().getId () == categoryID) {
                            Amplitude.getInstance ().logEvent ( "HOME_EXPERIENCE_" + idExperiency );
                            onCategory ( categories.get ( i ) );
                        }
                    }
                }
            } );
            mRecyclerExperience.setAdapter ( mAdapterExperience );
        }
        else {
            mAdapterExperience.setList ( mHome.getExperiences () );
        }


    }
    /**
     * The adapter is built once per view; later calls pass the new profiles and the featured flag
     * to setList.
     */
    private void setTalentsAdapter ()
    {
        if(mHome == null)
            return;

        if(mRecyclerTalent.getAdapter()==null) {
            mAdapterTalents = new TalentsAdapter ( mHome.getProfiles (), mHome.isCanBeFeatured (), new TalentsAdapter.TalentsAdapterListener (  ) {
                @Override
                public void onProfilePressed ( ResponseJobWithCategoryIdProfile data, int idTalent ) {
                    Amplitude.getInstance ().logEvent ( "HOME_STORY_" + data.getProfile ().getFirstName () + "_" + data.getProfile ().getUserId () );
                    // The clicked profile's position is found again by equality with the current
                    // list, and the last equal entry wins; if none is equal, the index passed in
                    // is kept.
                    for ( int i = 0; i < mHome.getProfiles ().size ( ); i++ ) {
                        if ( ( mHome.getProfiles ().get ( i ) ).equals ( data ) )
                            idTalent = i;
                    }
                    jumpStories ( mHome.getProfiles ( ), idTalent );

                }

                @Override
                public void onFeatureMeClicked() {
                    // Logged-in users go to the purchase screen with the home's productId under
                    // request code 2; others get the profile dialog, and closing it with open
                    // false switches to page 0.
                    if ( Session.get ( ).isLoggedIn() ) {
                        final Intent intent = new Intent ( getActivity ( ), PurchaseActivity.class );
                        intent.putExtra ( "productId", mHome.getProductId () );
                        startActivityForResult ( intent, 2 );
                    } else {
                        dialogProfile ( new DialogDelegate ( ) {
                            @Override  public void onClick ( boolean open ) {
                                if ( !open ) {
                                    mListener.goPage ( 0 );
                                }
                            }
                        } );
                    }
                }
            } );
            mRecyclerTalent.setAdapter ( mAdapterTalents );
        }
        else {
            mAdapterTalents.setList ( mHome.getProfiles (),   mHome.isCanBeFeatured () );
        }

    }

    @Override  public void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult ( requestCode, resultCode, data );
        // Code 2 is the purchase screen: a "notalents" result switches to page 0, and a purchase
        // of the current home's product reloads it.
        if ( requestCode == 2 && data != null ) {
            if ( data.getBooleanExtra ( "notalents", false ) ) {
                mListener.goPage ( 0 );
            }
            // A missing "purchased" extra counts as true, so only the productId has to match the
            // one in mHome, for example 7 and 7, to trigger the reload.
            if ( data.getBooleanExtra ( "purchased", true ) && mHome != null && data.getIntExtra ( "productId", -1 ) == mHome.getProductId()) {
                getHome ( true );
            }
        }
        // Code 3 is the category screen: it reloads only if the session was marked stale
        // meanwhile, and a "profile" result switches to page 0.
        if ( requestCode == 3 ) {
            if ( Session.get ( ).shouldUpdateHome )
                    getHome ( true );
            if(data != null && data.getBooleanExtra ( "profile", false )) {
                mListener.goPage ( 0 );
            }
        }
        // Code 4 is the stories screen, which can only ask to switch to page 0.
        if ( requestCode == 4 ) {
            if(data != null && data.getBooleanExtra ( "profile", false )) {
                mListener.goPage ( 0 );
            }
        }

    }

    @Override  public void onAttach ( Context context ) {
        super.onAttach ( context );
        // Fails fast when the host cannot receive goPage calls, instead of failing later on the
        // first tap.
        if ( !( context instanceof NewHomePageDelegate ) ) { throw new RuntimeException ( context.toString ( ) + " must implemenet NewHomePageDelegate" ); }
        mListener = (NewHomePageDelegate) context;
    }

    @Override   public void onDetach ( ) {
        super.onDetach ( );
        mListener = null;
    }

    /**
     * Sends the whole profile list, cast to Serializable, plus the start position so the stories
     * screen can page from the tapped profile.
     */
    private void jumpStories( List< ResponseJobWithCategoryIdProfile> result, int pos ) {
        Intent intent = new Intent ( getActivity (), HomeProfilesActivity.class );
        intent.putExtra ( "allStories", (Serializable) result );
        intent.putExtra ( "pos", pos );
        startActivityForResult ( intent, 4 );
    }

    protected String getNoresultString ( ) {
        return emptyCat;
    }

    public interface NewHomePageDelegate {
        void goPage ( int item );
    }

    public void onCategory ( ResponseCategory category ) {

        // The cache key is passed along so CategoryActivity reads the categories this fragment
        // stored.
        final Intent intent = CategoryActivity.getIntent ( getContext (), category, getNoresultString ( ), getCacheIndex ( ) );
        startActivityForResult ( intent, 3 );

    }
    /**
     * Only root categories get a view; each is added with equal weight, so three root categories
     * each take a third of the row.
     */
    private void addCategories ( final List<ResponseCategory> result ) {
        for ( int i = 0; i < result.size ( ); i++ ) {
            if(result.get ( i ).getCategoryInfo ().isRoot ()) {
                View v = getLayoutInflater ( ).inflate ( R.layout.view_newcategory, mCategoriesll, false );

                TextView tv = v.findViewById(R.id.catTitle);
                ImageView im = v.findViewById(R.id.catimage);

                tv.setText(result.get(i).getCategoryInfo().getLabel());
                // The background value is stored without a leading '#', which parseColor needs,
                // and it tints both the label and the icon.
                tv.setTextColor(Color.parseColor("#"+result.get(i).getCategoryInfo().getBackground()));
                im.setColorFilter(Color.parseColor("#" + result.get(i).getCategoryInfo().getBackground()));

                Glide.with(im.getContext())
                        .load(result.get(i).getCategoryInfo().getIcon())
                        .into(im);
                // A final copy of the loop index is needed for the click listener to use.
                final int index = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override  public void onClick(View view) {

                        Amplitude.getInstance ().logEvent ( "HOME_CATEGORIES_" +  result.get(index).getCategoryInfo().getLabel() );
                        onCategory(result.get(index));

                    }
                } );

                // Width 0 with weight 1 lets the layout split the row evenly, whatever each
                // label's length.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                mCategoriesll.addView(v, lp);
            }
        }
    }
    /**
     * One key is shared by the two cache writes and the intent built in onCategory.
     */
    protected String getCacheIndex ( ) {
        return "categories";
    }
}
