/*
 * Robolectric tests of the map that MainActivity shows first, after one place sync. Marker views
 * are the MapView's children tagged with a Marker. markerViews and markerView turn them into place
 * ids, with 0 for a cluster, so tests compare plain id lists. Those lists check the icons,
 * clustering, the delayed search reload, the popup, zooming to a first location fix, and the list
 * and filter buttons.
 */
package dk.ralrilix.mobileapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.ralrilix.mobileapp.BackendTestCase;
import dk.ralrilix.mobileapp.data.entities.Place;
import dk.tornetra.landboturisme.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MapView;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends BackendTestCase {

    private MainActivity main;
    private MapView mapView;

    @Before
    public void openMap() {
        assertTrue(syncPlaces());
        main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Kept so every helper reads markers from this one MapView.
        mapView = (MapView) main.findViewById(R.id.mapview);
    }

    /** The marker views on the map, with the place id of each, or 0 for a cluster. */
    private List<View> markerViews(List<Integer> ids) {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            // Only children tagged with a Marker count; other children of the map are skipped.
            if (child.getTag() instanceof Marker) {
                Place place = (Place) ((Marker) child.getTag()).getData();
                views.add(child);
                // A cluster's marker carries no Place, so it is listed as 0.
                ids.add(place == null ? 0 : place.getId());
            }
        }
        return views;
    }

    private View markerView(int placeId) {
        List<Integer> ids = new ArrayList<Integer>();
        List<View> views = markerViews(ids);
        // ids and views grow in step, so an id's index is its view's index; a place without its
        // own marker gives null.
        return ids.contains(placeId) ? views.get(ids.indexOf(placeId)) : null;
    }

    private static int iconOf(View marker) {
        // The drawable resource the marker's ImageView was given.
        return shadowOf(((ImageView) marker).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsAMarkerPerPlaceWithSymbolsAndClustersNearOnes() {
        assertEquals("Places", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals("See on list", ((TextView) main.findViewById(R.id.leftButton)).getText().toString());
        assertEquals("Filter", ((TextView) main.findViewById(R.id.rightButton)).getText().toString());

        // Six places, less place 6 without symbols, with places 1 and 2 merged into one cluster,
        // leave three single markers and one cluster.
        List<Integer> ids = new ArrayList<Integer>();
        markerViews(ids);
        // Places 1 and 2 lie 1 km apart and make one cluster; place 6 has no symbols.
        assertEquals(4, ids.size());
        assertEquals(R.drawable.map_sleep, iconOf(markerView(3)));
        assertEquals(R.drawable.map_exp, iconOf(markerView(4)));
        assertEquals(R.drawable.map_shelter, iconOf(markerView(5)));
        // The cluster shows the map_count picture (40 pixels wide) with its count written on it.
        assertEquals(40, ((BitmapDrawable) ((ImageView) markerView(0)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void searchBoxReloadsMarkers500msAfterTheLastKey() {
        EditText search = (EditText) main.findViewById(R.id.searchBox);
        // "Pot" and then "Pottery" 300 ms later restart the delay, so the reload is due 500 ms
        // after the second text.
        search.setText("Pot");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        search.setText("Pottery");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        // At 499 ms the old markers, place 3 among them, are still shown.
        assertNotNull(markerView(3));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        List<Integer> ids = new ArrayList<Integer>();
        markerViews(ids);
        // One more millisecond triggers the reload; only place 4, Rock Island Pottery, matches.
        assertEquals(List.of(4), ids);
    }

    @Test
    public void markerPopupShowsThePlaceAndOpensItsDetails() {
        // The popup appears inside the MapView, so its views are looked up there.
        markerView(4).performClick();
        assertEquals("Rock Island Pottery", ((TextView) mapView.findViewById(R.id.popup_title)).getText().toString());
        assertEquals("Throw your own pot", ((TextView) mapView.findViewById(R.id.popup_headline)).getText().toString());
        LinearLayout icons = (LinearLayout) mapView.findViewById(R.id.popupPossibilities);
        // Place 4 has two symbols, shown as the grey list icons for exp and shopping in that
        // order.
        assertEquals(2, icons.getChildCount());
        assertEquals(R.drawable.listgrey_exp, shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.listgrey_shopping, shadowOf(((ImageView) icons.getChildAt(1)).getDrawable()).getCreatedFromResId());

        ((View) icons.getParent()).performClick();
        // Clicking the popup starts PlacesDetailsActivity with the place id in the "id" extra.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PlacesDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(4, details.getIntExtra("id", -1));
    }

    @Test
    public void firstLocationFixZoomsToTheNearestPlace() {
        // A fix near place 1, whose latitude is 56.15.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.153);
        fix.setLongitude(10.204);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        View nearest = markerView(1);
        assertNotNull(nearest);
        // Zoomed in, places 1 and 2 no longer merge, so no cluster marker remains.
        assertNull(markerView(0));
        // The nearest place's marker lies wholly within the map's bounds.
        assertTrue(nearest.getLeft() >= 0 && nearest.getRight() <= mapView.getWidth());
        assertTrue(nearest.getTop() >= 0 && nearest.getBottom() <= mapView.getHeight());
    }

    @Test
    public void seeOnListShowsTheList() {
        // The reload that the search box queued must not run once the map is gone.
        ((EditText) main.findViewById(R.id.searchBox)).setText("Pot");
        main.findViewById(R.id.leftButton).performClick();
        // 500 ms covers the full search delay after the switch to the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("See on map", ((TextView) main.findViewById(R.id.leftButton)).getText().toString());
        // android.R.id.list is the standard id of a list view, so its presence shows the list.
        assertNotNull(main.findViewById(android.R.id.list));
    }

    @Test
    public void filterOpensTheFilterScreenAndRedrawsOnReturn() {
        main.findViewById(R.id.rightButton).performClick();
        // Filter is started for a result, so the map hears when that screen closes.
        Intent filter = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());

        // Stores a filter of eat only, then returns RESULT_CANCELED; the map must redraw even so.
        main.getSharedPreferences(app().getPrefFilterName(), 0).edit().putString("prefValuesPossi", "eat").commit();
        shadowOf(main).receiveResult(filter, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> ids = new ArrayList<Integer>();
        markerViews(ids);
        // With only eat enabled, place 2 is hidden, so place 1 shows as a single marker; the order
        // is the MapView's child order.
        assertEquals(List.of(3, 1), ids);
    }
}
