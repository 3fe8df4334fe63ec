/*
 * Checks how the data screens cope with bad input. The first test serves a fixture with faulty
 * entries: the inbox must end at one row, About must keep its three rows, and the map must keep
 * three markers whose windows each show their own entry. The second test points the API root at a
 * closed port, and every data screen must end with its loading dialog hidden and no content.
 */
package icgx.asia.lumiereshk_android_v1;

import static icgx.asia.lumiereshk_android_v1.DataScreensTest.mapOf;
import static icgx.asia.lumiereshk_android_v1.TestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class DataErrorsTest {

    @Test
    public void anEntryMissingAFieldIsSkippedOnTheMapEndsTheInboxAndLeavesTheOtherAboutRows() throws Exception {
        // The backend runs as a separate process serving the fixture folder, and finally destroys
        // it even when an assertion fails.
        Process backend = startBackend("src/test/data/backend");
        try {
            HomeActivity home = startHome();
            openFromDrawer(home, R.string.inbox);
            ListView inbox = home.findViewById(R.id.inbox_list_view);
            waitFor(() -> inbox.getAdapter() != null);
            assertEquals(1, inbox.getAdapter().getCount());

            openFromDrawer(home, R.string.about);
            ListView about = home.findViewById(R.id.aboutList);
            waitFor(() -> about.getChildCount() == 3);
            assertEquals("NO BACKGROUND", text(about.getChildAt(0), R.id.titleView));
            // The faulty About entry still takes a row, with an empty title.
            assertEquals("", text(about.getChildAt(1), R.id.titleView));
            assertEquals("LAST", text(about.getChildAt(2), R.id.titleView));

            openFromDrawer(home, R.string.map);
            GoogleMap general = mapOf((MapFragment) shown(home), R.id.general_map_fragment);
            waitFor(() -> !loadingDialogShowing());
            assertEquals(3, general.getMarkers().size());
            // Each marker's window shows its own entry, though entries before it were skipped.
            for (Marker marker : general.getMarkers()) {
                // Each window is built from its own marker, so a title mismatch would mean entries
                // were taken by the wrong index after a skip.
                assertEquals(marker.getTitle(), text(general.getInfoWindowAdapter().getInfoWindow(marker), R.id.info_title));
            }
        } finally {
            backend.destroy();
        }
    }

    @Test
    public void dataScreensShowNothingWhenTheServerIsDown() throws Exception {
        // Port 0 picks a free port, and closing the socket before the app connects leaves that
        // port refusing connections, so every fetch fails and delivers null.
        try (ServerSocket closed = new ServerSocket(0)) {
            // DataSourceManager reads this property on every request, so it applies from here on,
            // including to later tests in the same process.
            System.setProperty("lumieres.api", "http://127.0.0.1:" + closed.getLocalPort() + "/wp-json/wp/v2/");
        }
        HomeActivity home = startHome();
        openFromDrawer(home, R.string.artwork);
        waitFor(() -> !loadingDialogShowing());
        // Each screen handles the null result its own way: the carousel pager has no adapter, the
        // inbox gets an empty adapter, About has no adapter, and the map has no markers.
        assertNull(((ViewPager) ((ViewGroup) home.findViewById(R.id.assetsCarouselView)).getChildAt(0)).getAdapter());
        openFromDrawer(home, R.string.inbox);
        waitFor(() -> !loadingDialogShowing());
        assertEquals(0, ((ListView) home.findViewById(R.id.inbox_list_view)).getAdapter().getCount());
        openFromDrawer(home, R.string.about);
        waitFor(() -> !loadingDialogShowing());
        assertNull(((ListView) home.findViewById(R.id.aboutList)).getAdapter());
        openFromDrawer(home, R.string.map);
        waitFor(() -> !loadingDialogShowing());
        assertTrue(mapOf((MapFragment) shown(home), R.id.general_map_fragment).getMarkers().isEmpty());
    }
}
