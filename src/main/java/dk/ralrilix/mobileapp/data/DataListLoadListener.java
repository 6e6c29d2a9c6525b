/*
 * Start and finish callbacks for list loads, ending with a LocationError.
 */
package dk.ralrilix.mobileapp.data;

import java.util.List;

public interface DataListLoadListener<T> {
    void onLoadStarted();

    void onLoadFinished(List<T> data, LocationError error);
}
