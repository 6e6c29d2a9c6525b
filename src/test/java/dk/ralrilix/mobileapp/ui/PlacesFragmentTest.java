/*
 * Robolectric tests of the place list in MainActivity: distance order, row contents, search, the
 * saved possibility filter, the region list and the buttons that lead to the filter and map
 * screens. Before each test, places are synced and the location manager reports 56.15, 10.2 as the
 * GPS position, so all distances are measured from that point. openList can first write a saved
 * filter into the app's filter preferences. It then launches MainActivity into main, calls
 * showList("") and drains the main looper so that work the list posted is done before the test
 * reads the adapter. names turns the adapter's items into Place names in order.
 */
package dk.ralrilix.mobileapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import dk.ralrilix.mobileapp.BackendTestCase;
import dk.ralrilix.mobileapp.data.entities.Place;
import dk.ralrilix.mobileapp.data.models.PlacesListModel;
import dk.tornetra.landboturisme.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesFragmentTest extends BackendTestCase {

    /**
     * Set by openList; tests that look up views or started intents must call openList first.
     */
    private MainActivity main;

    @Before
    public void syncAndStandInAarhus() {
        assertTrue(syncPlaces());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(56.15);
        here.setLongitude(10.2);
        // 56.15,10.2 is also Hill Farm Kitchen's destination in the details test, so that farm is
        // at distance zero and is listed first.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private ListView openList(String savedFilter) {
        if (savedFilter != null) {
            // commit() writes synchronously, so the value is stored before MainActivity reads it;
            // several values are separated by commas, as in "try,eat".
            app().getSharedPreferences(app().getPrefFilterName(), 0).edit().putString("prefValuesPossi", savedFilter).commit();
        }
        main = Robolectric.setupActivity(MainActivity.class);
        main.showList("");
        // Runs the tasks queued on the main thread, so the adapter is filled before the list is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are expected to be Place entities; any other item type fails with a
            // ClassCastException.
            names.add(((Place) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPlacesNearestFirstWithTheirDetails() {
        ListView list = openList(null);

        assertEquals(List.of("Hill Farm Kitchen", "Meadow Farm Shop", "Old Mill Museum", "Dune Bed and Breakfast",
                "Coast Shelter", "Rock Island Pottery"), names(list));
        // getView with a null convertView builds a fresh row for position 1, independent of which
        // rows are laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Meadow Farm Shop", text(row, R.id.title));
        assertEquals("A farm shop with the season's produce.", text(row, R.id.infoText));
        // 1.5 km from the simulated position, rounded to one decimal and written with "KM".
        assertEquals("1.5 KM", text(row, R.id.txt_distance));
        ViewGroup icons = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.iconsCont);
        assertEquals(2, icons.getChildCount());
        assertEquals(R.drawable.listcolor_eat, shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.listcolor_shopping, shadowOf(((ImageView) icons.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchNarrowsTheListAndARowOpensItsDetails() {
        ListView list = openList(null);
        ((EditText) main.findViewById(R.id.searchBox)).setText("farm");
        list = (ListView) main.findViewById(android.R.id.list);
        // Dune Bed and Breakfast has no "farm" in its name, so the search is expected to match on
        // more than the name.
        assertEquals(List.of("Hill Farm Kitchen", "Meadow Farm Shop", "Dune Bed and Breakfast"), names(list));

        // Position 1 of the narrowed list is Meadow Farm Shop; getChildAt(1) needs that row to be
        // laid out.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PlacesDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The id is the place's database id, not its position, and the search word travels on to
        // the details screen.
        assertEquals(2, details.getIntExtra("id", -1));
        assertEquals("farm", details.getStringExtra("searchKey"));
    }

    @Test
    public void keepsToTheSavedFilter() {
        // "sleep" matches the shelter, not the place whose symbol is "sleepapproved".
        assertEquals(List.of("Coast Shelter"), names(openList("sleep")));
        // Each openList call overwrites the saved filter and launches a new MainActivity, so the
        // two checks do not affect each other.
        assertEquals(List.of("Hill Farm Kitchen", "Dune Bed and Breakfast", "Rock Island Pottery"), names(openList("try,eat")));
    }

    @Test
    public void regionsIncludeAPlaceWithoutOne() throws Exception {
        // Place 4 is edited in the database directly, so only the region query is exercised, not a
        // sync.
        Dao<Place, Integer> dao = app().getDatabase().getPlaceDao();
        Place pottery = dao.queryForId(4);
        pottery.setRegion(null);
        dao.update(pottery);
        // A null region is expected as an empty string, sorted ahead of the named regions, which
        // appear once each in alphabetical order.
        assertEquals(List.of("", "Falster", "Funen", "Jutland"), new PlacesListModel(app()).getRegions());
    }

    @Test
    public void seeOnMapAndFilterButtons() {
        openList(null);
        ((EditText) main.findViewById(R.id.searchBox)).setText("Shelter");
        // The filter screen is given the current search text, so it can return to the same search.
        main.findViewById(R.id.rightButton).performClick();
        Intent filter = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("Shelter", filter.getStringExtra("searchKey"));

        main.findViewById(R.id.leftButton).performClick();
        // Lets the map screen finish the work it posted before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup map = (ViewGroup) main.findViewById(R.id.mapview);
        assertEquals("Shelter", text((View) map.getParent(), R.id.searchBox));
        View marker = map.getChildAt(0);
        // Each marker view carries a Marker as its tag, and the Marker's data is the Place; with
        // "Shelter" only the shelter is expected.
        assertEquals("Coast Shelter", ((Place) ((pl.mg6.android.maps.extensions.Marker) marker.getTag()).getData()).getName());
    }
}
