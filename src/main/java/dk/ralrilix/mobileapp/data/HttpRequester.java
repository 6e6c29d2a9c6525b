/*
 * Performs a blocking GET with a Basic Authorization header and parses the UTF-8 body as JSON. A
 * non-200 status only logs the status line and returns null, and so does a body whose root is not
 * a JSON object. Network errors propagate as IOException, and malformed JSON propagates as a
 * JsonParseException subtype. The URL fragments defined here are joined by the update operations
 * to form request paths.
 */
package dk.ralrilix.mobileapp.data;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequester {
    private static final String TAG = HttpRequester.class.getSimpleName();

    // The JVM system property "ralrilix.server", when set, points the app at another backend.
    public static final String SERVER_URL_BASE = System.getProperty("ralrilix.server", "https://cms.backend.example/app/");

    /**
     * Appended after SERVER_URL_BASE in this order: data, language, content name, version, then
     * optionally delta and a revision number.
     */
    public static final String URL_TAG_DATA = "data/";
    public static final String URL_TAG_VERSION = "v1/";
    public static final String URL_TAG_DELTA = "delta/";
    public static final String URL_TAG_REGISTER = "register/";
    public static final String URL_TAG_PUSH = "push/";

    /**
     * Base64-encoded with NO_WRAP on every request, so the header value contains no line break.
     */
    public static final String BASE_AUTHORIZATION_DATA = "YOUR_USER:YOUR_PASSWORD";

    private final JsonParser mJsonParser;
    private final HttpClient mHttpClient;

    public HttpRequester(Context cnt) {

        mJsonParser = new JsonParser();
        // One client per HttpRequester, reused for all of its requests.
        mHttpClient = new DefaultHttpClient();
    }

    public JsonObject doHttpRequest(String url) throws IOException, JsonParseException {
        Log.i(TAG, "request: " + url);

        JsonObject result = null;

        HttpGet httpget = new HttpGet(url);

        final String basicAuth = "Basic " + Base64.encodeToString(BASE_AUTHORIZATION_DATA.getBytes(), Base64.NO_WRAP);
        httpget.setHeader("Authorization", basicAuth);

        InputStreamReader is = null;

        try {
            HttpResponse response = mHttpClient.execute(httpget);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // BufferedHttpEntity reads the whole body into memory before the reader wraps it.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(response.getEntity());
                is = new InputStreamReader(bufHttpEntity.getContent(), "UTF-8");


                JsonReader reader = new JsonReader(is);

                JsonElement root = mJsonParser.parse(reader);

                // A JSON array or null root yields null, the same result as a failed request, so
                // callers cannot tell these cases apart.
                if (root != null && root.isJsonObject()) {
                    result = root.getAsJsonObject();
                    Log.i(TAG, "result: " + result.toString());
                }
            } else {
                Log.e(TAG, response.getStatusLine().toString());
            }
        } finally {
            // The reader exists only when a 200 response body was opened; otherwise nothing needs
            // closing.
            if (is != null) {
                is.close();
            }
        }

        return result;
    }
}
