/*
 * Builds a push-registration URL from the database language and the registration id, then requests
 * it through HttpRequester. If the answer is non-null, it saves the id under
 * PREF_GCM_REGISTRATION_ID and returns true. Any exception is logged and gives false. The
 * context's application context must be a RalrilixApp, because executeOperation casts it.
 */
package dk.ralrilix.mobileapp.data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import dk.ralrilix.mobileapp.RalrilixApp;

/**
 * Sends the push registration id to the backend and, once the backend has answered, stores it so
 * later starts skip the registration.
 */
public class RegisterPushOperation {
    private static final String TAG = RegisterPushOperation.class.getSimpleName();

    private final Context mContext;
    private final String mRegistrationId;
    private final HttpRequester mRequester;

    public RegisterPushOperation(Context cnt, String registrationId) {
        mContext = cnt;
        mRegistrationId = registrationId;
        mRequester = new HttpRequester(cnt);
    }

    public boolean executeOperation() {
        String language = ((RalrilixApp) mContext.getApplicationContext()).getDatabase().getLanguage();
        String url = HttpRequester.SERVER_URL_BASE + HttpRequester.URL_TAG_PUSH + HttpRequester.URL_TAG_REGISTER
                + language + "/" + mRegistrationId;
        try {
            // A null answer counts as a failure just like an exception: nothing is stored and
            // false is returned.
            if (mRequester.doHttpRequest(url) != null) {
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putString(RalrilixApp.PREF_GCM_REGISTRATION_ID, mRegistrationId).commit();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "registration failed", e);
        }
        return false;
    }
}
