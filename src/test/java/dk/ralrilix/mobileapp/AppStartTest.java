/*
 * Robolectric tests of app start-up against the shared backend replacement. The splash screen
 * syncs and opens MainActivity, and the database language follows the locale, with English for
 * other locales. Push registration happens once, and its id is stored only when the backend
 * accepts it. Background work is awaited through awaitAsyncTasks or waitFor from BackendTestCase.
 */
package dk.ralrilix.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import dk.ralrilix.mobileapp.data.Database;
import dk.ralrilix.mobileapp.ui.MainActivity;
import dk.ralrilix.mobileapp.ui.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends BackendTestCase {

    /**
     * Gives null when no registration id has been stored.
     */
    private static String storedRegistrationId() {
        return PreferenceManager.getDefaultSharedPreferences(app()).getString(RalrilixApp.PREF_GCM_REGISTRATION_ID, null);
    }

    @Test
    public void splashSyncsThenOpensMainActivity() throws Exception {
        final SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Polls until the splash is finishing, running the main looper meanwhile; only then is the
        // next started activity read.
        waitFor(() -> splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Six is the count of English places in the stub backend data after one sync.
        assertEquals(6, app().getDatabase().getPlaceDao().countOf());
    }

    @Test
    @Config(qualifiers = "da")
    public void danishLocaleOpensAndSyncsTheDanishDatabase() throws Exception {
        assertEquals("da", app().getDatabase().getLanguage());
        // The da qualifier gives a Danish locale, whose database lives in its own file and holds
        // two places.
        assertTrue(syncPlaces());

        assertTrue(app().getDatabasePath("ralrilixda.db").exists());
        assertEquals(2, app().getDatabase().getPlaceDao().countOf());
        assertEquals("Bakkegårdens Køkken", app().getDatabase().getPlaceDao().queryForId(1).getName());
    }

    @Test
    @Config(qualifiers = "de")
    public void otherLocalesUseEnglish() {
        assertEquals("en", app().getDatabase().getLanguage());
        // Under the de qualifier, DATABASE_NAME reads the English file name.
        assertEquals("ralrilixen.db", Database.DATABASE_NAME);
    }

    @Test
    public void startRegistersForPushOnce() throws Exception {
        // The registration begun when the app started runs as an AsyncTask; afterwards its id must
        // be stored and known to the backend under English.
        awaitAsyncTasks();
        String id = storedRegistrationId();
        assertNotNull(id);
        assertTrue(backend.getRegisteredIds("en").contains(id));

        int registrations = backend.getRegisteredIds("en").size();
        // A second onCreate acts as a new start; with the id already stored, the backend's list of
        // registered ids must not grow.
        app().onCreate();
        awaitAsyncTasks();
        assertEquals(registrations, backend.getRegisteredIds("en").size());
        assertEquals(id, storedRegistrationId());
    }

    @Test
    public void failedRegistrationStoresNothing() throws Exception {
        awaitAsyncTasks();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // true means the port answers every request with 401 and an empty body; false means
        // nothing listens on the port.
        for (boolean reachable : new boolean[] {true, false}) {
            // Clearing the preferences removes any stored id, so the next onCreate tries to
            // register again.
            prefs.edit().clear().commit();
            HttpServer refusing = null;
            if (reachable) {
                refusing = replaceBackend(401, "");
            } else {
                backend.stop();
            }
            try {
                app().onCreate();
                awaitAsyncTasks();
            } finally {
                // refusing is null when the backend was only stopped; restoreBackend starts the
                // full backend again either way, so later tests find it running.
                restoreBackend(refusing);
            }
            assertNull(storedRegistrationId());
        }
    }
}
