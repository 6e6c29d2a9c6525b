/*
 * Tests PlaceUpdateOperation.sync against the backend replacement. A first sync stores every place
 * and records the newest revision under "place_revision". A later sync applies only what newer
 * revisions change. Failed syncs return false and leave stored data alone. The delta test serves a
 * modified copy of the backend data from the app's files folder, then puts the stub backend back.
 */
package dk.ralrilix.mobileapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dk.ralrilix.mobileapp.BackendTestCase;
import dk.ralrilix.mobileapp.data.entities.Place;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceSyncTest extends BackendTestCase {

    private static int storedRevision() throws SQLException {
        // Reads the revision row keyed "place_revision"; before any sync stored it, the query
        // gives null and this call throws.
        return app().getDatabase().getRevisionDao().queryForId("place_revision").getNumber();
    }

    private static Place place(int id) throws SQLException {
        return app().getDatabase().getPlaceDao().queryForId(id);
    }

    @Test
    public void firstSyncStoresNewestRevisionOfEveryPlace() throws Exception {
        assertTrue(syncPlaces());

        assertEquals(6, app().getDatabase().getPlaceDao().countOf());
        assertEquals(2, storedRevision());
        Place farm = place(1);
        assertEquals("Hill Farm Kitchen", farm.getName());
        // Symbol lists are stored as names each followed by a semicolon, so one symbol gives
        // "eat;" and none gives "".
        assertEquals("eat;", farm.getPrimsymbolArray());
        assertEquals("buy;eat;", farm.getOthersymbolsArray());
        assertEquals(56.15f, farm.getGpslatitude(), 0.0001f);
        // Revision 2 replaced place 2, and place 6 has no symbols.
        assertEquals("Honey, eggs, apples and juice", place(2).getHeadline());
        assertEquals("", place(6).getPrimsymbolArray());
    }

    @Test
    public void nextSyncAppliesTheDeltaSinceTheStoredRevision() throws Exception {
        assertTrue(syncPlaces());
        // A new revision in a copy of the backend's English data, kept in the app's own folder.
        File english = new File(app().getFilesDir(), "backend/data/en");
        assertTrue(english.mkdirs());
        for (File revision : new File(BACKEND_DATA, "data/en").listFiles()) {
            Files.copy(revision.toPath(), new File(english, revision.getName()).toPath());
        }
        // Revision 3 renames place 1 and changes its primary symbol, deletes place 2 through null,
        // and adds place 7; six places, minus one, plus one, still make six.
        Files.write(new File(english, "3.json").toPath(), ("{\"1\": {\"name\": \"Hill Farm Inn\", \"primsymbol\": [\"sleepapproved\"]},"
                + " \"2\": null, \"7\": {\"name\": \"Forest Camp\", \"primsymbol\": [\"sleep\"], \"othersymbols\": [\"try\"]}}")
                .getBytes(StandardCharsets.UTF_8));
        // The running backend must stop before restartBackend binds a new one to the same port.
        backend.stop();
        restartBackend(null, new File(app().getFilesDir(), "backend"));
        try {
            assertTrue(syncPlaces());
        } finally {
            // restoreBackend(null) only starts a backend, so the one serving the modified copy is
            // stopped first.
            backend.stop();
            restoreBackend(null);
        }

        assertEquals(3, storedRevision());
        assertEquals("Hill Farm Inn", place(1).getName());
        assertEquals("sleepapproved;", place(1).getPrimsymbolArray());
        assertNull(place(2));
        assertEquals("sleep;", place(7).getPrimsymbolArray());
        assertEquals("try;", place(7).getOthersymbolsArray());
        assertEquals(6, app().getDatabase().getPlaceDao().countOf());
    }

    @Test
    public void failuresGiveFalseAndKeepTheStoredRevision() throws Exception {
        assertTrue(syncPlaces());
        // Three answers that must fail: 401, 404, and a 200 whose body holds only a data object.
        String[][] answers = {{"401", ""}, {"404", ""}, {"200", "{\"data\": {\"1\": null}}"}};
        for (String[] answer : answers) {
            HttpServer replacement = replaceBackend(Integer.parseInt(answer[0]), answer[1]);
            try {
                assertFalse(answer[0], syncPlaces());
            } finally {
                restoreBackend(replacement);
            }
        }
        // The last case: nothing listens on the port at all.
        backend.stop();
        try {
            assertFalse(syncPlaces());
        } finally {
            restoreBackend(null);
        }

        // After every failure, revision 2 and the six places from the first sync remain.
        assertEquals(2, storedRevision());
        assertEquals(6, app().getDatabase().getPlaceDao().countOf());
    }
}
