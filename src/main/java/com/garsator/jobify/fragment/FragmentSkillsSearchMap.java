/*
 * Shows items that carry a position and a profile as markers on a Google map, and opens a profile
 * screen when a marker's info window is tapped. Items arrive serialized in the arguments, are read
 * in onCreate and become markers in onMapReady. Each marker is mapped back to its item for the
 * info-window and click handlers. The MapView needs each lifecycle call forwarded to it and its
 * state kept in a nested bundle. updateMarkers asks the server for clusters and items in the
 * visible region and rebuilds every marker from the newest reply, drawing cluster icons through
 * getBitmap and getValue. Favorite changes returned by the profile screen are written into
 * matching items.
 */
package com.garsator.jobify.fragment;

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
import com.garsator.jobify.activity.MapActivity;
import com.garsator.jobify.activity.ProfileActivity;
import com.garsator.jobify.adapter.SkillsAdapter;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseCluster;
import com.garsator.jobify.response.ResponseJobBase;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseJobsWithClusters;
import com.garsator.jobify.session.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FragmentSkillsSearchMap extends JobifyFragment implements OnMapReadyCallback {

    private static final String ARG_ITEMS = "items";
    private static final String ARG_CATEGORY = "category";

    /**
     * Null until onMapReady assigns it.
     */
    private GoogleMap mMap;
    /**
     * Items behind the item markers, in marker insertion order; updateMarkers clears and refills
     * this same list object rather than replacing it.
     */
    private ArrayList<ResponseJobWithCategoryIdProfile> mItems;
    private View mLoader;

    private MapView mMapView;
    /**
     * Finds the item behind an item marker; cluster markers are never put here, so looking one up
     * gives null.
     */
    private HashMap<Marker, ResponseJobWithCategoryIdProfile> mHashItems;
    /**
     * Edge length in pixels of the large profile image, used as the Glide preload size so
     * thumbnails are cached at that size.
     */
    private int preloadSize;

    /**
     * Cluster markers, checked in the marker click listener so that a tap on one zooms in instead
     * of opening an info window.
     */
    private HashSet<Marker> mHashClusters;

    private int mCategory;
    /**
     * Bumped for each updateMarkers request; a reply is applied only if its captured number still
     * equals this, so older replies that arrive late are dropped.
     */
    private int indexRequest = 0;

    /**
     * Rating flag from the last applied server reply, passed to each SkillHolder built for an info
     * window; false until a reply sets it.
     */
    boolean mshoRating;

    /**
     * Key under which the MapView's own state bundle is nested inside the fragment's saved state.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    /**
     * Stores the list as a Serializable under ARG_ITEMS, so it must be an ArrayList; onCreate
     * reads it back.
     */
    public static FragmentSkillsSearchMap newInstance(ArrayList<ResponseJobWithCategoryIdProfile> items) {
        FragmentSkillsSearchMap fragment = new FragmentSkillsSearchMap();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSkillsSearchMap() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of what newInstance stored; without arguments getArguments() is null and
        // this line throws, so the fragment must be built through newInstance.
        mItems = (ArrayList<ResponseJobWithCategoryIdProfile>)getArguments().getSerializable(ARG_ITEMS);
        mCategory = getArguments().getInt(ARG_CATEGORY);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here because it needs the view's Context resources.
        preloadSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.size_profile_image_large);

        mLoader = view.findViewById(R.id.progress);
        mMapView = view.findViewById(R.id.map);

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        // The MapView must get onCreate with its saved bundle, which is null on first creation,
        // before getMapAsync; the map then arrives in onMapReady.
        mMapView.onCreate(mapViewBundle);
        mMapView.getMapAsync(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a nested bundle if one is already there, else creates and attaches one, so the
        // MapView writes into the bundle that onViewCreated reads on restore.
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
        // Pause and destroy are forwarded before super, the reverse of the start and resume order.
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

    private boolean markerClicked = false;



    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The loader is hidden at once because the first markers come from the argument list,
        // without a network call.
        mLoader.setVisibility(View.GONE);
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
            }
        });
        // Both lookup collections are created only here, so the marker listeners and updateMarkers
        // rely on onMapReady having run.
        mHashItems = new HashMap<>();
        mHashClusters = new HashSet<>();
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and makes the map ask
                // getInfoContents for the body.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // A new view is inflated for each window; the map draws it as an image rather than
                // keeping it live.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_skill, mMapView, false);
                SkillsAdapter.SkillHolder skillHolder = new SkillsAdapter.SkillHolder(v, mshoRating, true, false);
                // Only item markers reach this point, because cluster taps return true in
                // onMarkerClick and so no window opens for them.
                skillHolder.bind(mHashItems.get(marker), null);
                v.findViewById(R.id.divider).setVisibility(View.GONE);
                return v;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                markerClicked = false;
                // Opens the tapped item's profile with request code 1, which onActivityResult
                // checks for; the count and rating come from the item's profile.
                startActivityForResult(ProfileActivity.getIntent(getContext(), mHashItems.get(marker), mHashItems.get(marker), mHashItems.get(marker).getProfile().getCount(), mHashItems.get(marker).getProfile().getRating(), null, true), 1);
            }
        });
        mMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                markerClicked = true;
            }
        });
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                markerClicked = false;
                // A cluster tap zooms one level deeper, centred on the cluster (zoom 11.4 becomes
                // 12.4), and returns true to suppress the default centring and info window. Item
                // markers return false, so the map shows their window.
                if (mHashClusters.contains(marker)) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mMap.getCameraPosition().zoom + 1));
                    return true;
                }
                return false;
            }
        });
        // The bounds grow to cover the point of each initial item.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < mItems.size(); i++) {
            LatLng point = new LatLng(mItems.get(i).getLatitude(), mItems.get(i).getLongitude());
            Marker marker = mMap.addMarker(new MarkerOptions().position(point));
            builder.include(point);
            mHashItems.put(marker, mItems.get(i));
        }
        // LatLngBounds.Builder.build throws when no point was included, so the camera fit runs
        // only when there is at least one item.
        if (mItems.size() > 0 && mItems != null) {
            // newLatLngBounds without a size needs the map laid out, hence the wait for
            // onMapLoaded; 10 is the padding in pixels.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
                }
            });
        }
    }

    /**
     * Draws a 50x50 pixel round icon labelled with the bucketed count and caches it by label. Red
     * is 255 − min(125, count): a count of 30 gives 225, and any count of 125 or more gives 130,
     * so bigger clusters look darker. Because the key is the label alone, counts that share a
     * label reuse the first icon drawn for it, colour included.
     */
    private BitmapDescriptor getBitmap(long count) {
        String val = getValue(count);
        BitmapDescriptor bitmap = cache.get(val);
        if (bitmap != null) {
            return bitmap;
        }
        Paint paint = new Paint();
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Bitmap mutableBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        paint.setColor(Color.rgb(255 - (int) Math.min(125, count), 0, 0));
        canvas.drawCircle(25, 25, 25, paint);
        Rect rect = new Rect();
        textPaint.getTextBounds(val, 0, val.length(), rect);

        // Grows the text one size unit at a time until the label is at least 25 px wide, half the
        // icon; the size is then stepped back by one.
        while (rect.width() < 25) {
            textPaint.setTextSize(textPaint.getTextSize() + 1);
            textPaint.getTextBounds(val, 0, val.length(), rect);
        }

        textPaint.setTextSize(textPaint.getTextSize() - 1);
        textPaint.getTextBounds(val, 0, val.length(), rect);
        // The label is centred across by the CENTER alignment at x = 25. The baseline is 50 − (50
        // − h) / 2 with integer division: a text height of 14 gives 50 − 18 = 32, about 25 + h/2,
        // which puts the glyphs near the vertical middle.
        canvas.drawText(val, 25, 50 - (50 - (rect.height())) / 2, textPaint);
        bitmap = BitmapDescriptorFactory.fromBitmap(mutableBitmap);
        cache.put(val, bitmap);
        return bitmap;
    }

    /**
     * Icons keyed by label text, kept for the life of this fragment instance.
     */
    private Map<String, BitmapDescriptor> cache = new HashMap<>();

    /**
     * Requests clusters and items inside the current visible rectangle at the zoom truncated to an
     * int, so 12.7 is sent as 12.
     */
    private void updateMarkers() {

        double top = mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude;
        double right = mMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude;
        double bottom = mMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude;
        double left = mMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
        int zoom = (int)mMap.getCameraPosition().zoom;
        // Capturing the pre-incremented number lets each callback tell whether a newer request has
        // started since.
        final int currentIndexRequest = ++indexRequest;
        Jobify.requestMap(mCategory, top, right, bottom, left, zoom)
                .setListener(new RequestListener<ResponseJobsWithClusters<ResponseJobWithCategoryIdProfile>>(this) {
                    @Override
                    public void onStart(Request request) {
                        super.onStart(request);
                        mLoader.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        super.onError(request, e);
                        // Only the newest request hides the loader, so an old failure does not
                        // hide the spinner of a newer request.
                        if (currentIndexRequest == indexRequest) {
                            mLoader.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onForeground(ResponseJobsWithClusters<ResponseJobWithCategoryIdProfile> response) {
                        super.onForeground(response);
                        if (currentIndexRequest == indexRequest) {
                            mLoader.setVisibility(View.GONE);
                            List<ResponseJobWithCategoryIdProfile> items = response.getSkills();
                            List<ResponseCluster> clusters = response.getClusters();
                            mshoRating = response.isShowRating();
                            // The map and both lookups are wiped before re-adding, so markers from
                            // the previous region are gone and no lookup keeps keys for removed
                            // markers.
                            mMap.clear();
                            mHashItems.clear();
                            mHashClusters.clear();
                            mItems.clear();
                            for (int i = 0; i < clusters.size(); i++) {
                                // The 0.5, 0.5 anchor centres the round icon on the cluster
                                // position instead of the default bottom-centre.
                                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(clusters.get(i).getLatitude(), clusters.get(i).getLongitude())).icon(getBitmap(clusters.get(i).getCount())).anchor(0.5f, 0.5f));
                                mHashClusters.add(marker);
                            }

                            for (int i = 0; i < items.size(); i++) {
                                // Preloads each profile thumbnail into Glide's memory and disk
                                // caches at preloadSize.
                                Glide.with(getActivity())
                                        .load(Jobify.getThumbnail(items.get(i).getProfile().getProfilePicture()))
                                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                        .preload(preloadSize, preloadSize);
                                mItems.add(items.get(i));

                                // Index i in mItems matches i in items, because mItems was cleared
                                // above and is appended in the same order.
                                LatLng point = new LatLng(mItems.get(i).getLatitude(), mItems.get(i).getLongitude());
                                Marker marker = mMap.addMarker(new MarkerOptions().position(point));
                                mHashItems.put(marker, mItems.get(i));
                            }
                        }
                    }
                })
                .run();
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_skills_map;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the info-window click. When logged out and the result flags
        // "profile" as true, the host MapActivity is asked for the profile. Otherwise a result
        // holding both "profile" and "favorite" updates the loaded items. The same "profile" key
        // is read as a boolean in the first branch and as a long user id in the second.
        if (requestCode == 1 && !Session.get().isLoggedIn() && data != null && data.getBooleanExtra("profile", false)) {
            if (getActivity() instanceof MapActivity) {
                ((MapActivity)getActivity()).getProfile();
            }
        } else if (data != null && data.getExtras() != null && data.getExtras().containsKey("profile") && data.getExtras().containsKey("favorite")) {
            long id = data.getExtras().getLong("profile");
            boolean isFavorite = data.getExtras().getBoolean("favorite");

            // With no list there is nothing to update.
            if (mItems == null) {
                return;
            }

            // All items with that user id are updated, not just the first.
            for (ResponseJobWithCategoryIdProfile item : mItems) {
                if (item.getProfile().getUserId() == id) {
                    item.getProfile().setFavorite(isFavorite);
                }

            }
        }
    }

    /**
     * Rounds a count down to a label bucket using strict greater-than: 1500 gives "1K", exactly
     * 1000 gives "500", above 10 million gives "10M", and 20 or less, including 0 and negatives,
     * gives "10".
     */
    private String getValue(long count) {
        if (count > 10000000L) {
            return "10M";
        } else if (count > 5000000L) {
            return "5M";
        } else if (count > 2000000L) {
            return "2M";
        } else if (count > 1000000L) {
            return "1M";
        } else if (count > 500000L) {
            return "500K";
        } else if (count > 200000L) {
            return "200K";
        } else if (count > 100000L) {
            return "100K";
        } else if (count > 50000L) {
            return "50K";
        } else if (count > 20000L) {
            return "20K";
        } else if (count > 10000L) {
            return "10K";
        } else if (count > 5000L) {
            return "5K";
        } else if (count > 2000L) {
            return "2K";
        } else if (count > 1000L) {
            return "1K";
        } else if (count > 500L) {
            return "500";
        } else if (count > 200L) {
            return "200";
        } else if (count > 100L) {
            return "100";
        } else if (count > 50L) {
            return "50";
        } else if (count > 20L) {
            return "20";
        } else {
            return "10";
        }
    }
}
