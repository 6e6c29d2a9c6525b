/*
 * Tests FilterActivity's category boxes and its select-all button. Each box click flips a boolean
 * under the category name in the possi filter preferences. It also rewrites the comma-joined list
 * of enabled categories under "prefValuesPossi" in the filter preferences. The activity is opened
 * fresh before each test.
 */
package dk.ralrilix.mobileapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CheckedTextView;
import android.widget.TextView;

import dk.ralrilix.mobileapp.BackendTestCase;
import dk.tornetra.landboturisme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest extends BackendTestCase {
    private static final String[] CATEGORIES = {"try", "buy", "eat", "sleepapproved", "sleep"};

    private FilterActivity filter;
    private SharedPreferences categories;

    @Before
    public void open() {
        filter = Robolectric.setupActivity(FilterActivity.class);
        // Mode 0 is MODE_PRIVATE.
        categories = filter.getSharedPreferences(app().getPossiPrefFilterName(), 0);
    }

    private CheckedTextView box(String category) {
        // Boxes are found by tag, and the tag is the category name that also serves as the
        // preference key.
        return (CheckedTextView) filter.findViewById(R.id.scrollView1).findViewWithTag(category);
    }

    private String joined() {
        return filter.getSharedPreferences(app().getPrefFilterName(), 0).getString("prefValuesPossi", null);
    }

    @Test
    public void switchesACategoryOffAndOnAndStoresIt() {
        assertEquals("Filter", ((TextView) filter.findViewById(R.id.title)).getText().toString());
        assertTrue(box("eat").isChecked());

        box("eat").performClick();
        assertFalse(box("eat").isChecked());
        assertFalse(categories.getBoolean("eat", true));
        // The joined list keeps the order of CATEGORIES with the disabled one left out, so
        // dropping eat gives "try,buy,sleepapproved,sleep".
        assertEquals("try,buy,sleepapproved,sleep", joined());

        box("eat").performClick();
        assertTrue(box("eat").isChecked());
        assertTrue(categories.getBoolean("eat", false));
        assertEquals("try,buy,eat,sleepapproved,sleep", joined());
    }

    @Test
    public void selectAllTurnsEveryCategoryBackOn() {
        TextView selectAll = (TextView) filter.findViewById(R.id.rightButton);
        assertEquals("Select all", selectAll.getText().toString());
        box("try").performClick();
        box("sleep").performClick();
        // Two categories off leave three names, still in CATEGORIES order.
        assertEquals("buy,eat,sleepapproved", joined());

        selectAll.performClick();
        // A category that was never stored counts as on.
        for (String category : CATEGORIES) {
            assertTrue(category, box(category).isChecked());
            // With default true, this passes whether select all stored true or removed the key.
            assertTrue(category, categories.getBoolean(category, true));
        }
        assertEquals("try,buy,eat,sleepapproved,sleep", joined());
    }
}
