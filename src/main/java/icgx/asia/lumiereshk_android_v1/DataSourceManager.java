/*
 * Each public getter maps to one path segment, or a list of them, and calls fetch. fetch starts a
 * new thread per request and issues one GET per type, in the given order. It appends every object
 * of each returned JSON array to a single list, then posts that list to the callback through a
 * handler on the main looper. A network or JSON error in any type throws away everything fetched
 * so far and delivers null instead.
 */
package icgx.asia.lumiereshk_android_v1;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches the posts of a type and language from the WordPress REST API,
 * GET {@code <root><type>?lang=<en|zht|zhs>}, off the main thread. The root is the system property
 * "lumieres.api", or LumieresApplication.kBaseApiURL when it is unset.
 */
public class DataSourceManager {
    /**
     * Bound to the context's main looper, so every callback runs on the UI thread even though
     * fetching runs on a worker thread.
     */
    private final Handler mainHandler;

    public DataSourceManager(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * The inbox reads the "posts" type.
     */
    public void getInbox(String locale, dataCallback callback) {
        fetch(locale, callback, "posts");
    }

    public void getAbout(String locale, dataCallback callback) {
        fetch(locale, callback, "about");
    }

    public void getAssets(String type, String locale, dataCallback callback) {
        fetch(locale, callback, type);
    }

    public void getEvents(String locale, dataCallback callback) {
        fetch(locale, callback, "events");
    }

    public void getMap(String locale, String type, dataCallback callback) {
        fetch(locale, callback, type);
    }

    /** The posts of every type, one type after another. */
    public void getMap(String locale, String[] types, dataCallback callback) {
        fetch(locale, callback, types);
    }

    private void fetch(final String locale, final dataCallback callback, final String... types) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One list is shared by all types, so with types {a, b} it holds all of a's
                // objects and then all of b's.
                ArrayList<Object> posts = new ArrayList<>();
                try {
                    for (String type : types) {
                        // The URL is plain concatenation, so the root must end with "/" and type
                        // and locale go in unencoded. For example, a root ending "/wp/v2/" with
                        // type "events" and locale "zht" gives ".../wp/v2/events?lang=zht". The
                        // property is read on every request, so a test can repoint it at runtime.
                        JSONArray array = new JSONArray(get(System.getProperty("lumieres.api", LumieresApplication.kBaseApiURL) + type + "?lang=" + locale));
                        for (int i = 0; i < array.length(); i++) {
                            // getJSONObject throws if an element is not an object, and that fails
                            // the whole fetch.
                            posts.add(array.getJSONObject(i));
                        }
                    }
                } catch (IOException | JSONException e) {
                    System.err.println(e);
                    // null marks failure. An empty array still delivers an empty list.
                    posts = null;
                }
                // Copied to a final local so the posted runnable can capture it.
                final ArrayList<Object> result = posts;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataReturned(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Allows 10 seconds each to connect and to read. getInputStream throws an IOException for HTTP
     * error statuses. The body is read in 8 KB chunks and decoded as UTF-8, and the connection is
     * closed in finally whatever happens.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
