/*
 * Lets the user pick a location by panning a map; the point under the camera centre becomes the
 * choice. Selecting it uploads the coordinates and returns them to the caller. mLocation is set
 * only once the camera comes to rest after the map is ready; until then, the select button only
 * shows a toast. The activity forwards onCreate, onResume, onPause and onDestroy to the MapView by
 * hand.
 */
package com.garsator.jobify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.approteam.Jobify.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;

public class LocationActivity extends JobifyActivity implements OnMapReadyCallback {

    MapView mMapView;
    /**
     * Camera target after the most recent idle; null until the camera first comes to rest.
     */
    LatLng mLocation;
    GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView = findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        // Delivers the map to onMapReady, which installs the idle listener that sets mLocation.
        mMapView.getMapAsync(this);
        findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocation == null) {
                    Toast.makeText(LocationActivity.this, R.string.select_location, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result is set only in onForeground after the upload, and it returns the
                // LatLng under "location".
                Jobify.uploadCoordinates(mLocation.latitude, mLocation.longitude).setListener(new RequestListener<Void>(LocationActivity.this) {
                    @Override
                    public void onForeground(Void responseGenericMessage) {
                        super.onForeground(responseGenericMessage);
                        Intent intent = new Intent();
                        intent.putExtra("location", mLocation);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).run();
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_location;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMapView.onResume();
        mMap = googleMap;
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Reading the target only when the camera is idle keeps mLocation at the point
                // where panning stopped.
                mLocation = mMap.getCameraPosition().target;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null)
            mMapView.onDestroy();
    }
}
