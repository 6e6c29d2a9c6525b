/*
 * Replacement for the map extensions' Marker: a marker on the map, or a cluster of markers, whose
 * data is null.
 */
package pl.mg6.android.maps.extensions;

public class Marker {
    final MarkerOptions options;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public Object getData() {
        return options.data;
    }
}
