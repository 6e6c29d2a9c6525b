/*
 * Base class for content sync. A subclass sets the content name and the revision key. sync then
 * builds a URL from the server base, the database language and that name, and adds a delta segment
 * with the last stored revision number when one exists. The JSON reply must hold an integer
 * "revision" and an object "data". The entries of "data" go to the subclass's parseContent, and
 * the new revision is saved only after that returns. Any exception makes sync return false and
 * leaves the old revision stored, so the next sync asks for the same delta again.
 */
package dk.ralrilix.mobileapp.data;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.entities.Revision;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

public abstract class AbstractUpdateOperation implements UpdateOperationInterface {
    private static final String TAG = AbstractUpdateOperation.class.getSimpleName();

    private static final String JSON_KEY_REVISION = "revision";
    private static final String JSON_KEY_DATA = "data";

    private final HttpRequester mRequester;
    protected final Database mDatabase;
    protected final Gson mGson;

    /**
     * Both must be set by the subclass constructor before sync runs: mContentName is appended to
     * the URL as given, and mContentrevision is the id of the Revision row.
     */
    protected String mContentName = null;
    protected String mContentrevision = null;

    public AbstractUpdateOperation(Context cnt) {
        mRequester = new HttpRequester(cnt);
        mDatabase = ((RalrilixApp)cnt.getApplicationContext()).getDatabase();
        mGson = new Gson();
    }

    /**
     * Returns null both when no row exists and when the query throws, so a database error leads to
     * a full, non-delta request.
     */
    private Revision getRevision(String name) {
        Revision revision = null;
        try {
            revision = mDatabase.getRevisionDao().queryForId(name);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return revision;
    }

    /**
     * createOrUpdate keeps one row per name, replacing the stored number on each successful sync.
     */
    private void updateRevision(String name, int number) {
        try {
            Revision revision = new Revision();
            revision.setName(name);
            revision.setNumber(number);

            mDatabase.getRevisionDao().createOrUpdate(revision);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with language "da", content name "place/" and a stored revision of 12, the result
     * is SERVER_URL_BASE + "data/da/place/v1/delta/12"; with no stored row the URL ends at "v1/".
     */
    private String constructContentUrl() {
        StringBuilder requestUrl = new StringBuilder(HttpRequester.SERVER_URL_BASE);

        requestUrl.append(HttpRequester.URL_TAG_DATA);
        requestUrl.append(mDatabase.getLanguage());
        requestUrl.append("/");

        requestUrl.append(mContentName);
        requestUrl.append(HttpRequester.URL_TAG_VERSION);

        Revision revision = getRevision(mContentrevision);
        if (revision != null) {
            requestUrl.append(HttpRequester.URL_TAG_DELTA);
            requestUrl.append(revision.getNumber());
        }

        return requestUrl.toString();
    }

    @Override
    public boolean sync() {
        Log.i(TAG, "sync");
        boolean success = false;
        try {
            JsonObject responseObj = mRequester.doHttpRequest(constructContentUrl());

            if (responseObj != null) {

                // A missing "revision" or "data" member makes one of these calls throw, and the
                // catch below turns that into a false result.
                int newRevision = responseObj.getAsJsonPrimitive(JSON_KEY_REVISION).getAsInt();
                Log.i(TAG, "newRevision: " + newRevision + " // " + responseObj);

                JsonElement dataElement = responseObj.get(JSON_KEY_DATA);
                Set<Map.Entry<String, JsonElement>> dataSet = dataElement.getAsJsonObject().entrySet();

                parseContent(dataSet);

                // Runs only after parseContent completes; if parsing fails, rows it already wrote
                // stay, but the revision does not move forward.
                updateRevision(mContentrevision, newRevision);

                success = true;
            } else {
                Log.e(TAG, "responseObj is null!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return success;
    }

    protected abstract void parseContent(Set<Map.Entry<String, JsonElement>> data) throws SQLException, IOException, JsonSyntaxException;
}
