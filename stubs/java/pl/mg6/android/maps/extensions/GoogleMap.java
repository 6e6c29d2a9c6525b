/*
 * Replacement for the map extensions' GoogleMap: it keeps the camera, the markers and their
 * clustering, and the listeners; its MapView shows them. Positions become pixels through a plain
 * Web Mercator projection around the camera. The user's location comes from the LocationManager.
 */
package pl.mg6.android.maps.extensions;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private static final double TILE_SIZE = 256;
    private static final double MAX_ZOOM = 21;

    private final MapView mView;
    private final LocationManager mLocationManager;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private ClusteringSettings mClustering;
    private LocationListener mLocationListener;
    InfoWindowAdapter mInfoWindowAdapter;
    OnInfoWindowClickListener mInfoWindowClickListener;

    GoogleMap(MapView view) {
        mView = view;
        mLocationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // the stand-in draws no location dot
    }

    /**
     * Unlike Google Maps, where this depends on the my-location layer being enabled, this ignores
     * setMyLocationEnabled and returns the last fix of the first enabled provider that has one, or
     * null.
     */
    public Location getMyLocation() {
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /**
     * Listens through the LocationManager instead of the map's location layer: it uses every
     * provider enabled at this call, with no time or distance limit, so each provider's updates
     * reach the listener.
     */
    public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationListener = null;
        }
        if (listener != null) {
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onMyLocationChange(location);
                }
            };
            for (String provider : mLocationManager.getProviders(true)) {
                mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
            }
        }
    }

    /**
     * Moves the camera at once, with no animation as in Google Maps, then redraws.
     */
    public void animateCamera(CameraUpdate update) {
        mCamera = update.position != null ? update.position : fit(update.bounds, update.width, update.height, update.padding);
        mView.requestRender();
    }

    public void setClustering(ClusteringSettings settings) {
        mClustering = settings;
        mView.requestRender();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.requestRender();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mView.requestRender();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /**
     * The markers as shown: each group of markers within the cluster size of its first one becomes
     * one cluster marker.
     */
    List<Marker> getDisplayedMarkers() {
        List<List<Marker>> groups = new ArrayList<List<Marker>>();
        for (Marker marker : mMarkers) {
            List<Marker> group = null;
            if (mClustering != null) {
                PointF p = toScreen(marker.options.position);
                for (List<Marker> g : groups) {
                    PointF q = toScreen(g.get(0).options.position);
                    if (Math.hypot(p.x - q.x, p.y - q.y) <= mClustering.clusterSize) {
                        group = g;
                        break;
                    }
                }
            }
            if (group == null) {
                group = new ArrayList<Marker>();
                groups.add(group);
            }
            group.add(marker);
        }

        List<Marker> shown = new ArrayList<Marker>();
        for (List<Marker> group : groups) {
            if (group.size() == 1) {
                shown.add(group.get(0));
            } else {
                ClusterOptions cluster = mClustering.clusterOptionsProvider.getClusterOptions(group);
                shown.add(new Marker(new MarkerOptions().position(group.get(0).options.position)
                        .icon(cluster.icon).anchor(0.5f, 0.5f)));
            }
        }
        return shown;
    }

    PointF toScreen(LatLng position) {
        double scale = TILE_SIZE * Math.pow(2, mCamera.zoom);
        double x = (mercatorX(position.longitude) - mercatorX(mCamera.target.longitude)) * scale;
        double y = (mercatorY(position.latitude) - mercatorY(mCamera.target.latitude)) * scale;
        return new PointF((float) (x + mView.getWidth() / 2.0), (float) (y + mView.getHeight() / 2.0));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double west = mercatorX(bounds.southwest.longitude);
        double east = mercatorX(bounds.northeast.longitude);
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double scale = Math.min(Math.max(1, width - 2 * padding) / ((east - west) * TILE_SIZE),
                Math.max(1, height - 2 * padding) / ((south - north) * TILE_SIZE));
        double zoom = Math.min(MAX_ZOOM, Math.max(0, Math.log(scale) / Math.log(2)));
        double y = (north + south) / 2;
        LatLng target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))),
                (west + east) / 2 * 360 - 180);
        return CameraPosition.fromLatLngZoom(target, (float) zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
