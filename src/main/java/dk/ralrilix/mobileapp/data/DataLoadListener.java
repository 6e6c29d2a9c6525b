/*
 * Start and finish callbacks for loads that yield a single value.
 */
package dk.ralrilix.mobileapp.data;

public interface DataLoadListener<T> {
    void onLoadStarted();

    void onLoadFinished(T data, LocationError error);
}
