/*
 * Tracks the device position through the Google Play services fused location API and keeps the
 * latest latitude and longitude for callers, also passing each fix to SharedPreffs.saveLatitude
 * and saveLongitude. The constructor builds the API client and then checks permissions: if neither
 * fine nor coarse location is granted it requests both, and otherwise it starts updates.
 * startLocationUpdates connects the client and builds the request. Once connected, onConnected
 * applies the last known location and subscribes with that request, and every later fix goes
 * through locationWorker. stopLocationUpdates removes the subscription and disconnects.
 */
package lt.alberel.messenger.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.Map;

public class CustomLocationManager implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private Context context;
    private GoogleApiClient mGoogleApiClient;
    public final long UPDATE_INTERVAL_IN_MILLISECONDS = 2000;
    /**
     * This is half of the 2000 ms interval, which is 1000 ms. It is the fastest rate at which
     * fixes are accepted when other sources already supply them.
     */
    public final long UPDATE_FASTEST_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    // The minimum distance to change Updates in meters
    private final float DISTANCE_BEFORE_LOCATION_CAN_CHANGE_IN_METERS = 20; // 20 meters

    /**
     * Both start at 0.0 and stay there until the first fix, so a reading of 0.0 can mean that no
     * fix has arrived yet.
     */
    private Double Longitude = 0.0;
    private Double Latitude = 0.0;
    private LocationRequest mLocationRequest;


    public CustomLocationManager(Context context) {
        this.context = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        checkforPermission();
    }

    public Double getLongitude() {
        return Longitude;
    }

    public Double getLatitude() {
        return Latitude;
    }

    /**
     * connect() is called before mLocationRequest is built, and onConnected passes that field to
     * requestLocationUpdates, so the request has to exist by the time the connection callback
     * runs.
     */
    public void startLocationUpdates() {

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(UPDATE_FASTEST_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setSmallestDisplacement(DISTANCE_BEFORE_LOCATION_CAN_CHANGE_IN_METERS);
    }

    /**
     * Ends the updates and the connection that startLocationUpdates began.
     */
    public void stopLocationUpdates() {
        // Does nothing unless the client is connected, including while it is still connecting.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Updates start here only when at least one of the two permissions is already granted.
     * Otherwise it requests both with request code 1234 and returns without starting updates; the
     * cast in that branch requires the context to be an Activity.
     */
    private void checkforPermission() {

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                ) {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    1234);
        } else {
            startLocationUpdates();
        }
    }

    // Override functions
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            locationWorker(location);
        }
    }

    /**
     * The cached last location, if any, is applied first so a value exists before the first fresh
     * update arrives. A SecurityException from a missing permission is printed and swallowed,
     * leaving no subscription.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastKnownLocation != null) {
                locationWorker(lastKnownLocation);
            }

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest, this);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.e("[SupandoLocation] onConnectionSuspended status : " + cause);
    }

    /**
     * Overwrites both coordinates and persists them. Both callers check for a non-null location
     * before calling it.
     */
    private void locationWorker(Location location) {
        Latitude = location.getLatitude();
        Longitude = location.getLongitude();
        Map<String, String> map = new HashMap<>();
        map.put("latitude", Latitude.toString());
        map.put("longitude", Longitude.toString());
        Logger.e("Current latitude = " + Latitude + " longitude " + Longitude);
        SharedPreffs.saveLatitude(context, Latitude);
        SharedPreffs.saveLongitude(context, Longitude);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.e("[SupandoLocation] onConnectionFailed status : " + connectionResult.getErrorMessage());
    }
}
