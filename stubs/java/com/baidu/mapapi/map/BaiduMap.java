package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the map's centre and zoom and the markers the
 * code adds, has its MapView draw them on a plain area, and passes taps on that area to the
 * OnMapClickListener as coordinates.
 */
public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    /** The SDK's starting view: Beijing at zoom 12. */
    LatLng center = new LatLng(39.914935, 116.403119);
    float zoom = 12;
    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    OnMapClickListener clickListener;
    private final View area;

    BaiduMap(View area) {
        this.area = area;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void addOverlay(OverlayOptions options) {
        markers.add((MarkerOptions) options);
        area.invalidate();
    }

    public void clear() {
        markers.clear();
        area.invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        center = update.target;
        zoom = update.zoom;
        area.invalidate();
    }

    /** The stand-in has no location layer: the code marks the device itself. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Ground metres per screen pixel at the centre (Web Mercator at this zoom). */
    double metresPerPixel() {
        return 156543.03392 * Math.cos(Math.toRadians(center.latitude)) / Math.pow(2, zoom);
    }

    float[] toScreen(LatLng p, int width, int height) {
        double m = metresPerPixel();
        double dx = (p.longitude - center.longitude) * 111320 * Math.cos(Math.toRadians(center.latitude));
        double dy = (p.latitude - center.latitude) * 110574;
        return new float[] {(float) (width / 2.0 + dx / m), (float) (height / 2.0 - dy / m)};
    }

    LatLng fromScreen(float x, float y, int width, int height) {
        double m = metresPerPixel();
        double lat = center.latitude - (y - height / 2.0) * m / 110574;
        double lng = center.longitude + (x - width / 2.0) * m / (111320 * Math.cos(Math.toRadians(center.latitude)));
        return new LatLng(lat, lng);
    }
}
