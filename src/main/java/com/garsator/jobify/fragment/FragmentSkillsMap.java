/*
 * Shows one category's job listings as markers on a Google Map and reloads the markers for the
 * visible area from the server after the user interacts with it. Items arrive through the fragment
 * arguments and are placed and framed once the map is delivered asynchronously to onMapReady,
 * which also wires every map listener. Markers are tied to their items through mHashItems, which
 * feeds the info window and the profile screen. Server cluster markers are kept in mHashClusters
 * and zoom in when tapped. The embedded MapView gets each fragment lifecycle call forwarded, and a
 * saved-state bundle is nested for it.
 */
package com.garsator.jobify.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garsator.android.comm.Request;
import com.garsator.jobify.activity.ProfileActivity;
import com.garsator.jobify.adapter.SkillsAdapter;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseCluster;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseJobsWithClusters;
import com.garsator.jobify.session.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Requires the host activity to act as the category listener; mListener is set in onAttach and
 * read while views are built and markers are tapped, so it is only non-null between attach and
 * detach.
 */
public class FragmentSkillsMap extends JobifyFragment implements OnMapReadyCallback {
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_ITEMS = "items";
    /**
     * Counter that grows by one on each updateMarkers call; a response is applied only if its
     * captured copy still equals this value, so a slower, older request cannot overwrite newer
     * markers.
     */
    private int indexRequest = 0;
    /**
     * Gates server refreshes on camera idle: it becomes true when an info window closes and false
     * again when a marker or info window is tapped, so the initially passed items stay on screen
     * until the first info window has been opened and closed.
     */
    private boolean markerClicked = false;


    private MapView mMapView;
    private GoogleMap mMap;
    private int mCategory;
    private ArrayList<ResponseJobWithCategoryIdProfile> mItems;
    /**
     * Maps each item marker on the map to its listing; keys become meaningless after mMap.clear(),
     * which is why the map is cleared together with it.
     */
    private HashMap<Marker, ResponseJobWithCategoryIdProfile> mHashItems;
    private HashSet<Marker> mHashClusters;
    private FragmentSkills.OnFragmentInteractionListener mListener;
    private View mLoader;
    /**
     * Pixel size of the large profile image, used to preload thumbnails so they match what the
     * info window later loads.
     */
    private int preloadSize;
    boolean mshoRating;

    /**
     * Cluster icons keyed by their label text, so every count that rounds to the same label reuses
     * one bitmap.
     */
    private Map<String, BitmapDescriptor> cache = new HashMap<>();


    public FragmentSkillsMap() {
    }

    /**
     * The item list is stored as a Serializable, so it is rebuilt as a separate list when onCreate
     * reads the arguments.
     */
    public static FragmentSkillsMap newInstance(int category, ArrayList<ResponseJobWithCategoryIdProfile> items) {
        FragmentSkillsMap fragment = new FragmentSkillsMap();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        args.putSerializable(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategory = getArguments().getInt(ARG_CATEGORY);
        mItems = (ArrayList<ResponseJobWithCategoryIdProfile>) getArguments().getSerializable(ARG_ITEMS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title takes its colour from the category background, given as hex digits without the
        // leading '#', which is prepended here before parsing.
        preloadSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.size_profile_image_large);
        ((TextView) view.findViewById(R.id.texttitle)).setText(
                mListener.getCategory(mCategory).getCategoryInfo().getLabel());
       ((TextView) view.findViewById(R.id.texttitle)).setTextColor(
                Color.parseColor("#" + mListener.getCategory(mCategory).getCategoryInfo().getBackground()));
        mLoader = view.findViewById(R.id.progress);
        mMapView = view.findViewById(R.id.map);
        Bundle mapViewBundle = null;
        // On recreation the MapView state is restored from the nested bundle that
        // onSaveInstanceState wrote under MAPVIEW_BUNDLE_KEY.
        if (savedInstanceState != null)
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        mMapView.onCreate(mapViewBundle);
        // onMapReady runs later on the main thread; nothing in this method may use mMap yet.
        mMapView.getMapAsync(this);
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_skills_map;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without the listener the fragment cannot build its title or info windows, so attaching
        // to any other context fails at once with a RuntimeException.
        if (context instanceof FragmentCategoryAware.OnFragmentInteractionListener) {
            mListener =  (FragmentSkills.OnFragmentInteractionListener) context;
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


    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A bundle already under the key is reused; otherwise a new one is put into outState first
        // so the MapView writes its state into the bundle that is actually saved.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        mMapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onPause() {
        // Pause and destroy notify the MapView before the superclass call, the reverse of the
        // start-side methods.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

            @Override
            public void onCameraIdle() {
                // Refresh runs only when the camera settles after markerClicked was set, so plain
                // camera moves before any info window has closed do not call the server.
                if (markerClicked) {
                    updateMarkers();
                }
            }
        });
        mHashItems = new HashMap<>();
        mHashClusters = new HashSet<>();

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Returning null keeps the default info window frame and uses getInfoContents for its
            // body.
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Builds the body from the same skill row layout as the list, bound to the tapped
                // marker's listing, with the divider and menu hidden since they have no use inside
                // a window.
                View item = LayoutInflater.from(getContext()).inflate(R.layout.view_skill, mMapView, false);
                SkillsAdapter.SkillHolder holder = new SkillsAdapter.SkillHolder(item,
                        mshoRating, true,false);
                holder.bind(mHashItems.get(marker),mListener.getCategory(mCategory).getCategoryInfo().getBackground());
                item.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
                item.findViewById(R.id.menu).setVisibility(View.INVISIBLE);

                return item;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                // Tapping through to a profile clears the refresh flag; closing the window
                // afterwards sets it again.
                markerClicked = false;

                // Request code 1 is the one onActivityResult checks for the login-redirect case.
                startActivityForResult(ProfileActivity.getIntent(getContext(),
                        mHashItems.get(marker),
                        mHashItems.get(marker),
                        mHashItems.get(marker).getProfile().getCount(),
                        mHashItems.get(marker).getProfile().getRating(),
                        mListener.getCategory(mCategory).getCategoryInfo(),true), 1);
            }
        });


        mMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {

            @Override
            public void onInfoWindowClose(Marker marker) {
                markerClicked = true;
            }
        });

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng pos;
        Marker marker;
        // Each initial listing gets a plain marker, and every position is added to the bounds so
        // the camera can frame all of them.
        for (int i = 0; i < mItems.size(); i++) {
            pos = new LatLng(mItems.get(i).getLatitude(), mItems.get(i).getLongitude());
            marker = mMap.addMarker(new MarkerOptions().position(pos));
            builder.include(pos);
            mHashItems.put(marker, mItems.get(i));

        }
        // LatLngBounds.Builder.build throws when no point was included, so framing only happens
        // with at least one item; the padding is 10 pixels. The marker click listener is also
        // registered only in this case.
        if (mItems.size() > 0 && mItems != null) {
            mMap.animateCamera(CameraUpdateFactory
                    .newLatLngBounds(builder.build(), 10));
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                public boolean onMarkerClick(final Marker marker) {
                    markerClicked = false;

                    // A cluster tap zooms one level closer on it and returns true, which consumes
                    // the event so no info window opens for a marker that has no entry in
                    // mHashItems; returning false for item markers keeps the default behaviour of
                    // showing their info window.
                    if (mHashClusters.contains(marker)) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mMap.getCameraPosition().zoom + 1));
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Draws a round red badge with the cluster label. The red channel is 255 minus the count
     * capped at 125, so 10 gives rgb(245,0,0) and 125 or more gives rgb(130,0,0); because the
     * cache is keyed by label, the first count seen for a label fixes its colour.
     */
    private BitmapDescriptor getBitmap(long count) {
        String val = getValue(count);
        BitmapDescriptor icon = cache.get(val);
        if (icon == null) {
            Paint paint = new Paint();
            TextPaint textpaint = new TextPaint();
            textpaint.setColor(getResources().getColor(R.color.white));
            textpaint.setTextAlign(Paint.Align.CENTER);
            Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            paint.setColor(Color.rgb(255 - (int) Math.min(125, count), 0, 0));
            canvas.drawCircle(25, 25, 25, paint);
            Rect textBounds = new Rect();
            textpaint.getTextBounds(val, 0, val.length(), textBounds);
            // The text size grows one step at a time until the label is at least 25 pixels wide,
            // half the 50-pixel badge, and is then reduced by one so it falls just under that
            // width.
            while (textBounds.width() < 25) {
                textpaint.setTextSize(textpaint.getTextSize() + 1);
                textpaint.getTextBounds(val, 0, val.length(), textBounds);
            }
            textpaint.setTextSize(textpaint.getTextSize() - 1);

            textpaint.getTextBounds(val, 0, val.length(), textBounds);
            // The baseline is placed so the text bounds are centred vertically; for a text height
            // of 14 it is 50 - (50 - 14) / 2 = 32.
            canvas.drawText(val, 25, 50 - (50 - textBounds.height()) / 2, textpaint);
            icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            cache.put(val,icon);
        }
        return icon;

    }


    /**
     * Queries the server for the current category within the visible rectangle, given by its
     * north-east and south-west corners and the zoom truncated to an integer, and replaces every
     * marker with the result.
     */
    private void updateMarkers() {
        double Latbig = mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
        double Lngbig = mMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude;
        double Latsmall = mMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude;
        double Lngsmall = mMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
        int zoom = (int) mMap.getCameraPosition().zoom;
        // The request number is captured before the call so each callback can tell whether a newer
        // request has started since.
        final int currentIndexRequest = ++indexRequest;
        Jobify.requestMap(mCategory, Latbig, Lngbig, Latsmall, Lngsmall, zoom)
                .setListener(new RequestListener<ResponseJobsWithClusters<ResponseJobWithCategoryIdProfile>>(this) {
                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                        // The loader is shown for every request, but only the latest one hides it
                        // again.
                        mLoader.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Request request, Exception exception) {
                        super.onError(request, exception);
                        if (currentIndexRequest == indexRequest) {
                            mLoader.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onForeground(ResponseJobsWithClusters<ResponseJobWithCategoryIdProfile> response) {
                        super.onForeground(response);
                        if (currentIndexRequest == indexRequest) {
                            mLoader.setVisibility(View.GONE);
                            List<ResponseJobWithCategoryIdProfile> skills = response.getSkills();
                            List<ResponseCluster> cluster = response.getClusters();
                            mshoRating = response.isShowRating();
                            // mMap.clear() removes all markers, including clusters, so both lookup
                            // collections and the item list are emptied with it.
                            mMap.clear();
                            mHashItems.clear();
                            mHashClusters.clear();
                            mItems.clear();

                            Marker marker;
                            for (int i = 0; i < cluster.size(); i++) {
                                // Cluster markers use the count badge, anchored at its centre so
                                // the circle sits on the position instead of above it.
                                marker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(cluster.get(i).getLatitude(), cluster.get(i).getLongitude()))
                                        .icon(getBitmap(cluster.get(i).getCount())).anchor(.5f, .5f));
                                mHashClusters.add(marker);
                            }

                            for (int s = 0; s < skills.size(); s++) {
                                // Each profile thumbnail is preloaded into Glide's caches at
                                // preloadSize, so the image in an info window can come from cache
                                // when it is opened.
                                Glide.with(getActivity())
                                        .load(Jobify.getThumbnail(skills.get(s).getProfile().getProfilePicture()))
                                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                        .preload(preloadSize, preloadSize);
                                LatLng pos;
                                // mItems was emptied above, so index s of the response and of
                                // mItems refer to the same listing.
                                mItems.add(skills.get(s));
                                pos = new LatLng(mItems.get(s).getLatitude(), mItems.get(s).getLongitude());
                                marker = mMap.addMarker(new MarkerOptions().position(pos));
                                mHashItems.put(marker, mItems.get(s));
                            }

                        }
                    }
                }).run();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A result from the profile screen asking for the profile while no one is logged in sends
        // the user to the profile flow through the listener.
        if (requestCode == 1 && !Session.get().isLoggedIn() && data != null && data.getBooleanExtra("profile", false)) {
            this.mListener.goProfile();
        } else {
            // Otherwise, when the result carries both a profile id and a favourite flag, that flag
            // is copied onto every listed item belonging to the same user, so info windows built
            // later show the new state.
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("profile")
                    && data.getExtras().containsKey("favorite")) {
                long profileId = data.getExtras().getLong("profile");
                boolean favorite = data.getExtras().getBoolean("favorite");
                if (mItems == null) return;
                for (ResponseJobWithCategoryIdProfile skill : mItems) {
                    if (skill.getProfile().getUserId() == profileId) skill.getProfile().setFavorite(favorite);
                }
            }
        }
    }

    /**
     * Rounds a cluster count down to the largest threshold it strictly exceeds and returns its
     * label, for example 150 gives "100", exactly 100 gives "50", and any value of 20 or less,
     * including zero or a negative count, gives "10".
     */
    private String getValue(long value) {
        if (value > 10000000) {
            return "10M";
        }
        if (value > 5000000) {
            return "5M";
        }
        if (value > 2000000) {
            return "2M";
        }
        if (value > 1000000) {
            return "1M";
        }
        if (value > 500000) {
            return "500K";
        }
        if (value > 200000) {
            return "200K";
        }
        if (value > 100000) {
            return "100K";
        }
        if (value > 50000) {
            return "50K";
        }
        if (value > 20000) {
            return "20K";
        }
        if (value > 10000) {
            return "10K";
        }
        if (value > 5000) {
            return "5K";
        }
        if (value > 2000) {
            return "2K";
        }
        if (value > 1000) {
            return "1K";
        }
        if (value > 500) {
            return "500";
        }
        if (value > 200) {
            return "200";
        }
        if (value > 100) {
            return "100";
        }
        if (value > 50) {
            return "50";
        }
        if (value > 20) {
            return "20";
        }
        return "10";

    }

}
