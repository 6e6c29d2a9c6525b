/*
 * Robolectric tests of the place details screen, each run against places synced through the base
 * class. open builds the activity for a place id with the search key "farm" and stores it in
 * details, which text and tap then read, so each test calls open first. The tests check the text
 * fields, the possibility icons, the carousel dots and the intents that the buttons start. logged
 * reads the log lines written under the tag that the FlurryAgent stub uses, so the analytics calls
 * can be checked without the real service.
 */
package dk.ralrilix.mobileapp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.ralrilix.mobileapp.BackendTestCase;
import dk.tornetra.landboturisme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlacesDetailsActivityTest extends BackendTestCase {

    /**
     * Null until open runs; each test replaces it with a fresh activity.
     */
    private PlacesDetailsActivity details;

    @Before
    public void sync() {
        // A failed sync fails the test here, before any screen depends on the data.
        assertTrue(syncPlaces());
    }

    private void open(int id) {
        Intent intent = new Intent(app(), PlacesDetailsActivity.class).putExtra("id", id).putExtra("searchKey", "farm");
        // setup() takes the activity through its lifecycle up to visible, so views and listeners
        // exist before the test reads them.
        details = Robolectric.buildActivity(PlacesDetailsActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private Intent tap(int button) {
        View view = details.findViewById(button);
        // A down followed by an up at (1,1), inside the view, makes up a tap through the view's
        // own touch handling rather than through performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Robolectric removes the intent from its queue when it returns it, so each tap reads only
        // the intent it caused; the result is null if nothing was started.
        return shadowOf(details).getNextStartedActivity();
    }

    private static boolean logged(String message) {
        // The match is on a substring, so event lines that also carry parameters still match.
        return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.contains(message));
    }

    @Test
    public void showsThePlace() {
        open(1);

        assertEquals("Hill Farm Kitchen", text(R.id.title));
        assertTrue(text(R.id.detailsInfoText).startsWith("A family farm that serves lunch"));
        assertEquals("Anna and Per Holm", text(R.id.placeText));
        // The exact format is checked, including the space before each line break and the trailing
        // break.
        assertEquals("Bakkevej 4\n8000 Aarhus \n", text(R.id.detailsAddressText));
        assertEquals("+45 11 22 33 44 \nkitchen@hillfarm.example \nhttp://hillfarm.example \n", text(R.id.detailsContactText));
        assertEquals("Tue-Sun 11-21", text(R.id.detailsWorkHoursText));
        assertEquals(View.VISIBLE, details.findViewById(R.id.linksTitle).getVisibility());

        ViewGroup icons = (ViewGroup) details.findViewById(R.id.possibilitiesList);
        assertEquals(2, icons.getChildCount());
        // getCreatedFromResId gives the resource a drawable was inflated from, which fixes the
        // order: the eat icon first, then shopping.
        assertEquals(R.drawable.listcolor_eat, shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.listcolor_shopping, shadowOf(((ImageView) icons.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // One dot per carousel image; the dot of the shown page is selected.
        ViewGroup dots = (ViewGroup) details.findViewById(R.id.image_count);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(2);
        // Moving to page 2 must move the selection, so the first dot has to lose it.
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue(dots.getChildAt(2).isSelected());

        // The stub builds this line from the activity's simple class name; the search line comes
        // from the "farm" key that open passes.
        assertTrue(logged("session started: PlacesDetailsActivity"));
        assertTrue(logged("Place detailed view was open"));
        assertTrue(logged("User searched for word"));
    }

    @Test
    public void hidesTheOpeningHoursTitleWithoutOpeningHours() {
        open(2);
        // GONE rather than INVISIBLE, so the title takes no space; the two dots mean that this
        // place has two images.
        assertEquals(View.GONE, details.findViewById(R.id.linksTitle).getVisibility());
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.image_count)).getChildCount());
    }

    @Test
    public void buttonsStartTheirIntents() {
        open(1);

        Intent call = tap(R.id.btn_call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone number goes into the tel: URI with its spaces kept.
        assertEquals("tel:+45 11 22 33 44", call.getData().toString());

        // The button starts a wrapper intent that carries the ACTION_SEND intent in EXTRA_INTENT,
        // the way a chooser does, so it is unwrapped first.
        Intent mail = tap(R.id.btn_mail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"kitchen@hillfarm.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With no known location the URL has only the destination, 56.15,10.2, and the leading "&"
        // is kept.
        assertEquals("http://maps.google.com/maps?&daddr=56.15,10.2", tap(R.id.btn_navigate).getData().toString());
        LocationManager locationManager = (LocationManager) details.getSystemService(Context.LOCATION_SERVICE);
        // A Location needs a provider name; passing false to getBestProvider allows a disabled
        // provider to be returned.
        Location here = new Location(locationManager.getBestProvider(new Criteria(), false));
        here.setLatitude(55.5);
        here.setLongitude(9.5);
        // After this the route starts at 55.5,9.5, so the second tap adds saddr ahead of daddr.
        shadowOf(locationManager).simulateLocation(here);
        assertEquals("http://maps.google.com/maps?saddr=55.5,9.5&daddr=56.15,10.2", tap(R.id.btn_navigate).getData().toString());

        Intent share = tap(R.id.btn_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text joins the name, the website with its trailing space, and a text that
        // differs from the start of detailsInfoText.
        assertEquals("Hill Farm Kitchen\nhttp://hillfarm.example \n Lunch and dinner made from the farm's own produce.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
