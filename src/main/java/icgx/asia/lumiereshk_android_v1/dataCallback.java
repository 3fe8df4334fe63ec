package icgx.asia.lumiereshk_android_v1;

import java.util.ArrayList;

/**
 * Receives, on the main thread, the JSONObjects that DataSourceManager fetched, in the order
 * served; null when the request or its parsing failed.
 */
public interface dataCallback {
    void onDataReturned(ArrayList<Object> dataObj);
}
