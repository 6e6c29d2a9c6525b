/*
 * Replacement for the map extensions' ClusteringSettings: markers closer than clusterSize pixels
 * show as one cluster, whose look comes from the ClusterOptionsProvider.
 */
package pl.mg6.android.maps.extensions;

public class ClusteringSettings {
    double clusterSize;
    ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings clusterSize(double clusterSize) {
        this.clusterSize = clusterSize;
        return this;
    }

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        this.clusterOptionsProvider = provider;
        return this;
    }
}
