/*
 * Builds the app-wide singletons when the process starts: a per-language SQLite database, an image
 * loader, and a place-type mapping created on first use, all of which other code reaches through
 * the getters. The language code is resolved once and cached. It picks the database file name and
 * is handed to the database, which later puts it into content URLs. At startup the class also
 * looks in the default shared preferences for a stored push registration ID; if there is none, it
 * registers with GCM on a background thread and passes the ID to the backend. It also holds event
 * label strings and preference file names used elsewhere.
 */
package dk.ralrilix.mobileapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dk.ralrilix.mobileapp.data.Database;
import dk.ralrilix.mobileapp.data.RegisterPushOperation;
import dk.ralrilix.mobileapp.ui.uiutils.PlaceTypeMapping;
import dk.ralrilix.mobileapp.utils.imageutils.ImageLoader;

import java.io.IOException;
import java.util.Locale;

public class RalrilixApp extends Application {

    /**
     * Names of the preference files handed out by getPrefFilterName and getPossiPrefFilterName;
     * callers open the files, and this class only supplies the names.
     */
    private static final String PREFS_FILTER = "filterPref";
    private static final String PREFS_POSSI = "possiPref";

    public static final String FLURY_API_KEY = "YOUR_FLURRY_API_KEY";
    public static final String EVENT_WORD_SEARCHED = "User searched for word";
    public static final String EVENT_PLACE_OPENED = "Place detailed view was open";
    public static final String EVENT_CALL = "Number op place was dialed";
    public static final String EVENT_MAIL = "Mail sending was initiated to a place";
    public static final String EVENT_DIRECTION = "Directions was requested to a place";
    public static final String EVENT_DETAILS_LINK = "Link in details view was clicked";
    public static final String EVENT_WEBSITE = "Website for a place was opened";
    public static final String EVENT_FACEBOOK = "User clicked Share on Facebook for a place";
    public static final String EVENT_SEARCH = "S\u0106\u00f8g button was clicked";
    public static final String EVENT_NEAREST = "Vis N\u0106\u00a6rmeste button was clicked";
    public static final String EVENT_NEWS = "Button Madevents was clicked";
    public static final String EVENT_OM = "OM window was opened";
    public static final String EVENT_OM_LINK = "Link in OM page was clicked";
    public static final String EVENT_FILTER_ACTIVITY = "Search filters screen was opened";

    /**
     * Null means the language has not been resolved yet; getLanguageCode fills it on its first
     * call and reuses it afterwards.
     */
    private String mLanguageCode = null;

    public static final String EN = "en";
    public static final String DA = "da";
    public static final String DE = "de";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private Database mDatabase;
    private ImageLoader mDownloader;
    private PlaceTypeMapping imageMapping;

    private GoogleCloudMessaging gcm;
    private String regid;
    public static final String PREF_GCM_REGISTRATION_ID = "RalrilixApp.PREF_GCM_REGISTRATION_ID";

    public void onCreate() {
        super.onCreate();
        // The language code becomes part of the database file name, so each supported language has
        // its own local store; for example "da" gives "ralrilix" + "da" + ".db", which is
        // "ralrilixda.db".
        String dbName = getLanguageCode();
        mDatabase = new Database(this, Database.DATABASE_NAME_PREFIX + dbName + Database.DATABASE_NAME_SUFFIX, dbName);
        mDownloader = new ImageLoader(this);

        // This must be assigned before registerBackground runs, because the background task calls
        // register on this field.
        gcm = GoogleCloudMessaging.getInstance(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String  registrationId = prefs.getString(PREF_GCM_REGISTRATION_ID, null);

        // Registration runs only when no ID is stored; RegisterPushOperation stores it once the
        // backend has it, so a failed registration is tried again on the next start.
        if (registrationId == null) {
            registerBackground();
        }
    }

    public ImageLoader getImageDownloader() {
        return mDownloader;
    }

    public Database getDatabase() {
        return mDatabase;
    }

    /**
     * Created on the first request and returned unchanged on later calls.
     */
    public PlaceTypeMapping getIconsMapping() {
        if (imageMapping == null) {
            imageMapping = new PlaceTypeMapping();
        }
        return imageMapping;
    }

    public String getPossiPrefFilterName() {
        return PREFS_POSSI;
    }

    public String getPrefFilterName() {
        return PREFS_FILTER;
    }

    /**
     * Any language other than English or Danish falls back to English, so a German locale ("de")
     * yields "en" and uses the English database. The comparison ignores case, but the value is
     * stored exactly as Locale returned it.
     */
    public String getLanguageCode() {
        if (mLanguageCode == null) {
            mLanguageCode = Locale.getDefault().getLanguage();
            Log.i("tag", "locale: " + mLanguageCode);
            if (!mLanguageCode.equalsIgnoreCase(EN) && !mLanguageCode.equalsIgnoreCase(DA)) {
                mLanguageCode = EN;
            }
        }

        return mLanguageCode;
    }

    /**
     * Registers the application with GCM servers asynchronously and
     * passes the registration ID on to the backend.
     */
    private void registerBackground() {
        // An IOException from GCM registration is caught and folded into the returned message, so
        // the backend call is skipped for that attempt.
        AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String msg = "";
                try {
                    // The ID is kept on the Application instance and also passed straight to
                    // RegisterPushOperation.
                    regid = gcm.register(GCM_SENDER_ID);
                    msg = "Device registered, registration id=" + regid;
                    Log.i("GcmRegistration", "--------- " + msg);

                    // This runs on the task's background thread, after registration has produced
                    // regid.
                    RegisterPushOperation operation = new RegisterPushOperation(getApplicationContext(), regid);
                    operation.executeOperation();

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

        };
        // The task takes no input, so the three nulls only fill the varargs.
        asyncTask.execute(null, null, null);

    }
}
