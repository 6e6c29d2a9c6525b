/*
 * Replacement for the map extensions' ClusterOptionsProvider: gives the look of a cluster of markers.
 */
package pl.mg6.android.maps.extensions;

import java.util.List;

public interface ClusterOptionsProvider {
    ClusterOptions getClusterOptions(List<Marker> markers);
}
