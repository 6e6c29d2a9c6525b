/*
 * Robolectric tests of MainActivity's tabs after one sync of the stub places. They check that the
 * selected tab gets its select background and white label, and that tab fragments are kept and
 * shown again rather than rebuilt. Recreation must leave one content child. A symbol must open the
 * map limited to its category, and the about tab must show its texts and log its event. Most steps
 * idle the main looper so posted work finishes before the checks.
 */
package dk.ralrilix.mobileapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.ralrilix.mobileapp.BackendTestCase;
import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.entities.Place;
import dk.tornetra.landboturisme.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import pl.mg6.android.maps.extensions.Marker;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTestCase {

    private MainActivity main;

    @Before
    public void open() {
        assertTrue(syncPlaces());
        main = Robolectric.setupActivity(MainActivity.class);
        // Idling lets work posted during setup, such as fragment transactions, finish before a
        // test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the tab, idles the looper, and returns the same tab view for assertSelected.
     */
    private View tab(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(id);
    }

    private static void assertSelected(View tab, int background) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, so a tab
        // is checked by resource id rather than by pixels.
        assertEquals(background, shadowOf(tab.getBackground()).getCreatedFromResId());
        assertEquals(0xFFFFFFFF, ((TextView) tab.findViewById(R.id.txt)).getCurrentTextColor());
    }

    private View shownFragmentView() {
        // The fragment now in the content container; its view is what the tab shows.
        return main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    /**
     * Joins the text of every TextView in the tree, depth first, each followed by a newline; any
     * other non-group view adds nothing.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        String text = "";
        // The instanceof check sits in the loop condition, so a plain View ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += allText(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    @Test
    public void tabsSwitchAndEachFragmentIsMadeOnce() {
        assertSelected(main.findViewById(R.id.tab_find), R.drawable.tabbarselect_list);
        View map = main.findViewById(R.id.mapview);

        assertSelected(tab(R.id.tab_route), R.drawable.tabbarselect_symbol);
        View symbols = main.findViewById(R.id.item_eat);
        // The deselected find tab falls back to its unselect background and black label.
        assertEquals(R.drawable.tabbarunselect_list, shadowOf(main.findViewById(R.id.tab_find).getBackground()).getCreatedFromResId());
        assertEquals(0xFF000000, ((TextView) main.findViewById(R.id.tab_find).findViewById(R.id.txt)).getCurrentTextColor());
        assertFalse(map.isShown());

        assertSelected(tab(R.id.tab_food), R.drawable.tabbarselect_info);
        assertFalse(symbols.isShown());
        assertSelected(tab(R.id.tab_route), R.drawable.tabbarselect_symbol);
        // assertSame shows the symbols view object was reused, not inflated again; the map view is
        // checked the same way below.
        assertSame(symbols, main.findViewById(R.id.item_eat));
        assertTrue(symbols.isShown());
        assertSelected(tab(R.id.tab_find), R.drawable.tabbarselect_list);
        assertSame(map, main.findViewById(R.id.mapview));
        assertTrue(map.isShown());
    }

    @Test
    public void recreatingShowsOneMapAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // A restored fragment plus a newly added one would give two children; exactly one is
        // expected.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.content)).getChildCount());
    }

    @Test
    public void aSymbolShowsTheMapWithOnlyItsCategory() {
        tab(R.id.tab_route);
        assertEquals("Symbols", ((TextView) shownFragmentView().findViewById(R.id.title)).getText().toString());
        // After this click the preferences hold "try" as the only enabled category, as checked
        // below.
        main.findViewById(R.id.item_exp).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup map = (ViewGroup) shownFragmentView().findViewById(R.id.mapview);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Each marker view's tag is its Marker, whose data is the Place it stands for.
            names.add(((Place) ((Marker) map.getChildAt(i).getTag()).getData()).getName());
        }
        // In the stub data only this place carries the try category.
        assertEquals(List.of("Rock Island Pottery"), names);
        SharedPreferences categories = main.getSharedPreferences(app().getPossiPrefFilterName(), 0);
        assertTrue(categories.getBoolean("try", false));
        assertFalse(categories.getBoolean("eat", true));
        assertEquals("try", main.getSharedPreferences(app().getPrefFilterName(), 0).getString("prefValuesPossi", null));
    }

    @Test
    public void aboutTabShowsItsTexts() {
        tab(R.id.tab_food);
        View about = shownFragmentView();
        assertEquals("About", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.searchBox).getVisibility());
        String texts = allText(about);
        assertTrue(texts.contains(main.getString(R.string.about_text)));
        assertTrue(texts.contains(main.getString(R.string.about_text2)));
        // Expects a log entry under the FlurryAgent tag that names EVENT_OM.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.contains(RalrilixApp.EVENT_OM)));
    }
}
