/*
 * Runs each data screen against a stub backend that one class rule keeps running for all tests. It
 * covers the inbox list and its pages, the About rows, the artwork carousel and the links on its
 * pages, the event day tabs and their map buttons, and the map's three tabs with their
 * kind-specific pins. Some tests recreate the activity to check that restored fragments rebuild.
 * mapOf and markerTitled are shared helpers; DataErrorsTest also imports mapOf.
 */
package icgx.asia.lumiereshk_android_v1;

import static icgx.asia.lumiereshk_android_v1.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Collections;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class DataScreensTest {
    /**
     * Started once before the first test and stopped after the last. All counts and texts below
     * come from the stub data in that folder.
     */
    @ClassRule
    public static final ExternalResource BACKEND = backend("stubs/backend");

    @Test
    public void inboxListsPostsAsTitleOverDate() {
        HomeActivity home = startHome();
        // Leaving for About before the posts arrive: they land in the list left behind.
        ListView menu = home.findViewById(R.id.lst_menu_items);
        // Items 1 and 2 of the drawer are clicked directly, so the inbox is left before its posts
        // can arrive.
        shadowOf(menu).performItemClick(1);   // Inbox
        ListView left = home.findViewById(R.id.inbox_list_view);
        shadowOf(menu).performItemClick(2);   // About
        // The posts must still land in the list left behind, while About fills its own list.
        waitFor(() -> left.getAdapter() != null && ((ListView) home.findViewById(R.id.aboutList)).getChildCount() == 3);

        // Reopening the inbox makes a new list, which is looked up by id again.
        openFromDrawer(home, R.string.inbox);
        ListView list = home.findViewById(R.id.inbox_list_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Festival opens on Friday", text(list.getChildAt(0), android.R.id.text1));
        assertEquals("2026-11-03 09:30:00", text(list.getChildAt(0), android.R.id.text2));
        // The dialog must be hidden once the posts have arrived.
        assertFalse(loadingDialogShowing());

        // The fragment's root view is the WebView itself, which is why page.getView() can be cast
        // to it.
        shadowOf(list).performItemClick(1);
        WebViewFragment page = (WebViewFragment) shown(home);
        // The loaded URL is the post's link with the app's query parameters added.
        assertEquals("https://www.shop.example/?view=app&http_only=true&page_id=102", shadowOf((WebView) page.getView()).getLastLoadedUrl());
        // The title is the post's title, set by WebViewFragment in onResume.
        assertEquals("Harbour route announced", home.getTitle().toString());
    }

    @Test
    public void aboutRowsShareTheListAndOpenTheirPageUnlessDelegated() {
        HomeActivity home = startHome();
        openFromDrawer(home, R.string.about);
        ListView list = home.findViewById(R.id.aboutList);
        // Also waits for the third row's background image, so the rows are complete before they
        // are measured.
        waitFor(() -> list.getChildCount() == 3 && ((ImageView) list.getChildAt(2).findViewById(R.id.backgroundView)).getDrawable() != null);
        assertEquals("THE FESTIVAL", text(list.getChildAt(0), R.id.titleView));
        for (int i = 0; i < 3; i++) {
            // Each row is a third of the list's height, by integer division: a 700 px list, for
            // example, gives 233 px rows.
            assertEquals(list.getHeight() / 3, list.getChildAt(i).getHeight());
        }
        assertEquals("ABOUT", home.getTitle().toString());

        // Row 2 is delegated to the app, so clicking it opens no page.
        shadowOf(list).performItemClick(2);   // app_delegate: stays on the list
        assertTrue(shown(home) instanceof AboutFragment);
        shadowOf(list).performItemClick(0);
        WebViewFragment page = (WebViewFragment) shown(home);
        // The row's page keeps its page_id and gets the app's query parameters.
        assertEquals("https://www.brand-site.example/?page_id=11&view=app&http_only=true", shadowOf((WebView) page.getView()).getLastLoadedUrl());
        assertEquals("THE FESTIVAL", home.getTitle().toString());
    }

    @Test
    public void artworkCarouselShowsEachAssetAndDiscoverOpensItsPage() {
        // The controller is kept so the activity can be recreated later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        openFromDrawer(home, R.string.artwork);
        // The carousel view holds the ViewPager as its first child.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.assetsCarouselView)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.asset_image)).getDrawable() != null);
        assertEquals(3, pager.getAdapter().getCount());
        View first = pager.getChildAt(0);
        assertEquals("Light Tide", text(first, R.id.assetsName));
        assertEquals("Artwork", home.getTitle().toString());
        assertFalse(loadingDialogShowing());

        // The Discover button opens the asset's page in AssetSubPageFragment.
        first.findViewById(R.id.discoverButton).performClick();
        AssetSubPageFragment page = (AssetSubPageFragment) shown(home);
        WebView web = page.getView().findViewById(R.id.asset_web_view);
        assertEquals("https://www.brand-site.example/?view=app&page_id=201", shadowOf(web).getLastLoadedUrl());

        // The page's links: another asset, a place on the map, an app page, an outside page.
        WebViewClient links = shadowOf(web).getWebViewClient();
        // An asset-handle link to building 301 is handled in place: page 301 loads in the same
        // WebView, and the title changes to that asset kind's, "Venues".
        assertTrue(links.shouldOverrideUrlLoading(web, request("lumieresassethandle://building/301")));
        assertEquals("Venues", home.getTitle().toString());
        assertEquals("https://www.brand-site.example/?view=app&page_id=301", shadowOf(web).getLastLoadedUrl());
        // A map-handle link starts a viewer on the web maps query, carrying the place's encoded
        // name.
        assertTrue(links.shouldOverrideUrlLoading(web, request("lumieresmaphandle://q=Clock%20Tower")));
        assertEquals("http://maps.google.com/maps?q=Clock%20Tower", shadowOf(home).getNextStartedActivity().getDataString());
        // A page on the same site loads in place and starts no activity, as the null on the next
        // line confirms.
        assertTrue(links.shouldOverrideUrlLoading(web, request("https://www.brand-site.example/?view=app&page_id=5")));
        assertEquals("https://www.brand-site.example/?view=app&page_id=5", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(home).getNextStartedActivity());
        // A link to any other site leaves the app and starts a viewer with that URL.
        assertTrue(links.shouldOverrideUrlLoading(web, request("https://elsewhere.example/")));
        assertEquals("https://elsewhere.example/", shadowOf(home).getNextStartedActivity().getDataString());

        // Recreated by the system, the page and the carousel under it keep what they were given.
        controller.recreate();
        // After recreation, going back pops the asset page and shows the carousel again.
        controller.get().onBackPressed();
        idle();
        ViewPager again = (ViewPager) ((ViewGroup) controller.get().findViewById(R.id.assetsCarouselView)).getChildAt(0);
        waitFor(() -> again.getAdapter() != null && again.getChildCount() > 0);
        // The restored carousel must show the same first asset and restore the title.
        assertEquals("Light Tide", text(again.getChildAt(0), R.id.assetsName));
        assertEquals("Artwork", controller.get().getTitle().toString());
    }

    /**
     * A minimal main-frame GET request with a gesture, enough for the request-taking form of
     * shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void eventsShowOneTabPerDayAndTheMapButtonFindsTheAddress() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        openFromDrawer(home, R.string.event);
        // Waits until the day list exists and holds that day's two events.
        waitFor(() -> home.findViewById(R.id.schedule_day_list) != null && ((ListView) home.findViewById(R.id.schedule_day_list)).getChildCount() == 2);
        TabHost tabs = home.findViewById(R.id.event_tabs);
        // Two tabs means the stub's events fall on two distinct days.
        assertEquals(2, tabs.getTabWidget().getTabCount());
        View row = ((ListView) home.findViewById(R.id.schedule_day_list)).getChildAt(0);
        assertEquals("Opening parade", text(row, R.id.schedule_title));
        assertEquals("19:00 - 20:00", text(row, R.id.schedule_time));
        assertEquals("Avenue of Stars", text(row, R.id.schedule_location));
        assertEquals("Floats of light along the harbour.", text(row, R.id.schedule_content));
        assertEquals("Events", home.getTitle().toString());

        // With no Maps app installed, the button falls back to the web map.
        row.findViewById(R.id.schedule_map_button).performClick();   // no Maps app: the web map
        // The location is percent-encoded: spaces become %20 and the comma %2C.
        assertEquals("http://maps.google.com/maps?q=Avenue%20of%20Stars%2C%20Tsim%20Sha%20Tsui", shadowOf(home).getNextStartedActivity().getData().toString());

        tabs.setCurrentTab(1);
        waitFor(() -> ((ListView) home.findViewById(R.id.schedule_day_list)).getChildCount() == 2
                && text(((ListView) home.findViewById(R.id.schedule_day_list)).getChildAt(0), R.id.schedule_title).equals("Light talk"));
        // Registers a Maps app for geo URIs, so the button now sends a geo intent aimed at that
        // package.
        installViewer("com.google.android.apps.maps", "geo");
        ((ListView) home.findViewById(R.id.schedule_day_list)).getChildAt(0).findViewById(R.id.schedule_map_button).performClick();
        Intent maps = shadowOf(home).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals("geo:0,0?q=City%20Hall%2C%20Edinburgh%20Place", maps.getData().toString());

        // Recreated by the system, the restored day reads its events from its arguments.
        controller.recreate();
        // After recreation, Home shows its home fragment, and restoring the day fragments must not
        // have thrown.
        assertTrue(shown(controller.get()) instanceof HomeFragment);
    }

    @Test
    public void mapMarksEachPlaceWithThePinOfItsKindPerTab() throws Exception {
        HomeActivity home = startHome();
        openFromDrawer(home, R.string.map);
        MapFragment map = (MapFragment) shown(home);
        GoogleMap general = mapOf(map, R.id.general_map_fragment);
        // Waits for all nine markers and for the dialog to close.
        waitFor(() -> general.getMarkers().size() == 9 && !loadingDialogShowing());
        int[] pins = new int[9];
        // Markers are read in the order they were added, so this array fixes both each entry's pin
        // and the order of the places.
        for (int i = 0; i < 9; i++) pins[i] = general.getMarkers().get(i).getIcon().resourceId;
        assertArrayEquals(new int[]{R.drawable.map_pin, R.drawable.map_pin_ae, R.drawable.map_pin,
                R.drawable.map_pin_artwork, R.drawable.map_pin_artwork, R.drawable.map_pin_artwork,
                R.drawable.map_pin_rb, R.drawable.map_pin_rb, R.drawable.map_pin_rb}, pins);
        View eventWindow = general.getInfoWindowAdapter().getInfoWindow(markerTitled(general, "Opening parade"));
        // An event's window shows its date and time as day, short month, and time.
        assertEquals("1 Dec, 19:00", text(eventWindow, R.id.info_date_time));
        assertEquals("Avenue of Stars", text(eventWindow, R.id.info_address));
        View rbWindow = general.getInfoWindowAdapter().getInfoWindow(markerTitled(general, "Harbour Bar"));
        // Places with opening hours and a phone number get labelled lines, and their link appears
        // in its own line.
        assertEquals("Opening hours: 18:00-02:00", text(rbWindow, R.id.info_opening_hours));
        assertEquals("Tel: +852 2000 0001", text(rbWindow, R.id.info_telephone));
        assertEquals("harbourbar.example", text(rbWindow, R.id.info_link));
        // A place with only a title still builds a window.
        assertEquals("Clock Tower", text(general.getInfoWindowAdapter().getInfoWindow(markerTitled(general, "Clock Tower")), R.id.info_title));

        TabHost tabs = map.getView().findViewById(R.id.map_tabs);
        tabs.setCurrentTab(1);
        // Each tab has its own map fragment, looked up by its own id.
        GoogleMap venues = mapOf(map, R.id.venues_map_fragment);
        waitFor(() -> venues.getMarkers().size() == 3);
        assertEquals(R.drawable.map_pin_artwork, venues.getMarkers().get(0).getIcon().resourceId);
        assertEquals("Salisbury Road, Tsim Sha Tsui", text(venues.getInfoWindowAdapter().getInfoWindow(venues.getMarkers().get(0)), R.id.info_address));
        // The selected tab is fully opaque and the others are dimmed to 0.6.
        assertEquals(1f, tabs.getTabWidget().getChildAt(1).getAlpha(), 0);
        assertEquals(0.6f, tabs.getTabWidget().getChildAt(0).getAlpha(), 0);

        tabs.setCurrentTab(2);
        GoogleMap rb = mapOf(map, R.id.rb_map_fragment);
        waitFor(() -> rb.getMarkers().size() == 3);
        assertEquals(R.drawable.map_pin_rb, rb.getMarkers().get(2).getIcon().resourceId);
        assertEquals("Tel: +852 2000 0003", text(rb.getInfoWindowAdapter().getInfoWindow(rb.getMarkers().get(2)), R.id.info_telephone));
    }

    /**
     * The map arrives through a callback, so it is stored in a one-element array the lambda can
     * write. idle() lets the callback run, and null is returned if it has not.
     */
    static GoogleMap mapOf(MapFragment map, int id) {
        GoogleMap[] handedOver = new GoogleMap[1];
        ((com.google.android.gms.maps.MapFragment) map.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> handedOver[0] = m);
        idle();
        return handedOver[0];
    }

    /**
     * Returns the first marker with that title, and fails the test with an AssertionError if none
     * has it.
     */
    static Marker markerTitled(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) return marker;
        }
        throw new AssertionError("no marker " + title);
    }
}
