package icgx.asia.lumiereshk_android_v1;

import static icgx.asia.lumiereshk_android_v1.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp")
public class ShellTest {
    /**
     * Started in before() and destroyed in after(), so one backend process serves every test in
     * the class.
     */
    @ClassRule
    public static final ExternalResource BACKEND = backend("stubs/backend");

    @Test
    public void splashCoversTheScreenAtTheVideosRatio() {
        // At mdpi one dp is one pixel, so the expected sizes are pixels: 360 wide at 1080:1920
        // needs 640 high, and the assertion expects 361 by 641, one pixel past each.
        RuntimeEnvironment.setQualifiers("w360dp-h480dp-mdpi");   // wider than 1080:1920
        assertSplashContainer(361, 641);
        // Here height decides: 800 high needs 800 × 1080 / 1920 = 450 wide, asserted as 451 by
        // 801.
        RuntimeEnvironment.setQualifiers("w300dp-h800dp-mdpi");   // narrower
        assertSplashContainer(451, 801);
    }

    private static void assertSplashContainer(int width, int height) {
        // Built after setQualifiers, so the activity lays out for the screen size just set.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) splash.findViewById(R.id.activity_main).getLayoutParams();
        assertEquals(width, lp.width);
        assertEquals(height, lp.height);
    }

    @Test
    public void offlineDialogCannotBeCancelledAndCloseFinishes() {
        for (Class<? extends Activity> type : new Class[]{MainActivity.class, HomeActivity.class}) {
            // Clears the latest dialog, or the second pass could read the first activity's dialog
            // before its own appears.
            ShadowAlertDialog.reset();
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // The dialog shows only after work off the main thread, so idle() alone may not reach
            // it.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals(activity.getString(R.string.unreachable), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets whatever the click handler posted run before isFinishing is checked.
            idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void homeShowsTheCentredTitleAndItsButtonsOpenTheirScreens() {
        HomeActivity home = startHome();
        TextView title = (TextView) ((Toolbar) home.findViewById(R.id.toolbar)).getChildAt(0);
        assertEquals("LUMIERES HK", title.getText().toString());
        // Masking keeps only the horizontal bits, so any vertical gravity set on the title does
        // not matter.
        assertEquals(Gravity.CENTER_HORIZONTAL, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Toolbar.LayoutParams.MATCH_PARENT, title.getLayoutParams().width);

        int[] buttons = {R.id.event_button, R.id.artwork_button, R.id.venues_button};
        String[] screens = {"EventFragment", "AssetsFragment artwork", "AssetsFragment building"};
        for (int i = 0; i < 3; i++) {
            home.findViewById(buttons[i]).performClick();
            // loadingDialogShowing fails if no loading dialog was ever shown, so each of these
            // buttons must show one.
            waitFor(() -> !loadingDialogShowing());
            assertEquals(screens[i], describe(shown(home)));
            home.onBackPressed();
            idle();
            assertTrue(shown(home) instanceof HomeFragment);
        }
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackUnwinds() {
        HomeActivity home = startHome();
        // With one camera registered the camera entry opens CameraIntroFragment; without any it
        // shows an alert instead.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        int[] labels = {R.string.inbox, R.string.about, R.string.artwork, R.string.building, R.string.event,
                R.string.camera, R.string.map, R.string.news, R.string.privacy_policy, R.string.contact_us, R.string.home};
        String[] screens = {"InboxFragment", "AboutFragment", "AssetsFragment artwork", "AssetsFragment building", "EventFragment",
                "CameraIntroFragment", "MapFragment", "WebViewFragment https://www.event-site.example/en/news?view=app",
                "WebViewFragment https://www.event-site.example/en/privacy-policy?view=app",
                "WebViewFragment https://www.event-site.example/en/contact-us?view=app", "HomeFragment"};
        for (int i = 0; i < labels.length; i++) {
            openFromDrawer(home, labels[i]);
            // Index 5 (camera) and 7 to 10 (web pages and Home) are not waited on, because they
            // show no loading dialog and the check would fail.
            if (i < 7 && i != 5) waitFor(() -> !loadingDialogShowing());
            assertEquals(screens[i], describe(shown(home)));
            // Every entry but Home leaves exactly one back-stack entry, so entries replace one
            // another rather than pile up; Home (index 10) clears it to zero.
            assertEquals(i < 10 ? 1 : 0, home.getFragmentManager().getBackStackEntryCount());
            // Only the three web entries, indexes 7 to 9, are expected to set the activity title
            // to their label.
            if (i >= 7 && i < 10) assertEquals(home.getString(labels[i]), home.getTitle().toString());
        }

        // With no camera left, the entry shows camera_not_available and HomeFragment stays shown.
        ShadowCamera.clearCameraInfo();
        openFromDrawer(home, R.string.camera);
        assertEquals(home.getString(R.string.camera_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shown(home) instanceof HomeFragment);

        openFromDrawer(home, R.string.news);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back should close the drawer and leave the news page shown.
        home.onBackPressed();
        // The drawer slides on as frames draw; Robolectric draws none by itself.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Forty frames of 20 ms give the close animation 800 ms of clock.
        for (int frame = 0; frame < 40; frame++) {
            home.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(shown(home) instanceof WebViewFragment);
        home.onBackPressed();
        idle();
        assertTrue(shown(home) instanceof HomeFragment);
        // With HomeFragment shown and nothing on the back stack, back finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void listsGrowToFitEveryRowAndStillDrawOnceEmptied() {
        HomeActivity home = startHome();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ListView menu = home.findViewById(R.id.lst_menu_items);
        menu.draw(canvas);
        // Eleven drawer entries, each counted as its row height plus one pixel; the first row's
        // height stands for all.
        assertEquals(11 * (menu.getChildAt(0).getHeight() + 1), menu.getLayoutParams().height);
        menu.setAdapter(new ArrayAdapter<>(home, R.layout.menu_row_layout, R.id.row_title, new String[0]));
        // Drawing with an empty adapter must not throw even though no row exists to measure.
        menu.draw(canvas);

        // Twenty places in a list with room for a few rows only.
        MapAddressListView places = new MapAddressListView(home, null);
        places.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
        places.setAdapter(new ArrayAdapter<>(home, android.R.layout.simple_list_item_1, Collections.nCopies(20, "Place")));
        places.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        places.layout(0, 0, 400, 300);
        // In 300 px only a few rows are laid out, so the height cannot come from counting
        // children.
        assertTrue(places.getChildCount() < 20);
        places.draw(canvas);
        // After draw the list is sized for all twenty rows, again row height plus one pixel each.
        assertEquals(20 * (places.getChildAt(0).getHeight() + 1), places.getLayoutParams().height);
    }

    @Test
    public void socialButtonsOpenTheirAppOrPage() {
        HomeActivity home = startHome();
        // startActivity now fails when no installed activity resolves the intent, so each link
        // needs a viewer installed below.
        shadowOf(home.getApplication()).checkActivities(true);
        // Only a browser for https is present, so both buttons fall back to their web pages.
        installViewer("com.example.browser", "https");
        home.findViewById(R.id.fb_button).performClick();
        assertEquals("https://www.facebook.com/examplepage", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.ig_button).performClick();
        assertEquals("https://www.instagram.com/examplepage", shadowOf(home).getNextStartedActivity().getDataString());

        // Once the apps are installed the buttons switch to app links; the Instagram intent is
        // also pinned to its package.
        installViewer("com.facebook.katana", "fb");
        installViewer("com.instagram.android", "http");
        home.findViewById(R.id.fb_button).performClick();
        assertEquals("fb://page/000000000000000", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.ig_button).performClick();
        Intent instagram = shadowOf(home).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("http://instagram.com/_u/examplepage", instagram.getDataString());

        home.findViewById(R.id.wb_button).performClick();
        assertEquals("WebViewFragment https://www.event-site.example/en/weibo?view=app", describe(shown(home)));
        assertEquals("Weibo", home.getTitle().toString());
        home.findViewById(R.id.wc_button).performClick();
        assertEquals("WebViewFragment https://www.event-site.example/en/wechat?view=app", describe(shown(home)));
        assertEquals("WeChat", home.getTitle().toString());
        // Weibo then WeChat still leave one back-stack entry, as the second replaces the first.
        assertEquals(1, home.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void languageMenuStoresTheCodeAndRecreatesInThatLanguage() {
        // controller.get() is read again after every switch, since the language change recreates
        // the activity.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Before any switch the app is subscribed to the English topic only.
        assertEquals(Collections.singleton("en"), FirebaseMessaging.getInstance().getSubscribedTopics());
        int[] items = {R.id.language_zht, R.id.language_zhs, R.id.language_en};
        // code, drawer label, home button, title, then the first item of inbox, about, artwork, events and map
        String[][] expected = {
                {"zh", "收件匣", "活動", "光影香港", "光影節星期五開幕", "光影節", "光潮湧動", "開幕巡遊", "開幕巡遊"},
                {"za", "收件箱", "活动", "光影香港", "光影节星期五开幕", "光影节", "光潮涌动", "开幕巡游", "开幕巡游"},
                {"en", "Inbox", "Events", "LUMIERES HK", "Festival opens on Friday", "THE FESTIVAL", "Light Tide", "Opening parade", "Opening parade"}};
        // Each switch is made from a different screen to show it returns to HomeFragment with an
        // empty back stack from anywhere.
        int[] from = {R.string.home, R.string.inbox, R.string.event};   // the screen each switch is made on
        for (int i = 0; i < items.length; i++) {
            openFromDrawer(controller.get(), from[i]);
            // Home has no data to wait for; the other starting screens load before the switch, so
            // a late reply cannot land after it.
            if (i > 0) {
                waitFor(() -> !loadingDialogShowing());
                assertNotNull(firstItem(controller.get()));
            }
            shadowOf(controller.get()).clickMenuItem(items[i]);
            idle();
            HomeActivity home = controller.get();
            assertTrue(shown(home) instanceof HomeFragment);
            assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
            String[] language = expected[i];
            // The menu items zht, zhs and en store the codes zh, za and en under "locale".
            assertEquals(language[0], home.getSharedPreferences("language", 0).getString("locale", null));
            // The old topic is dropped, leaving exactly the new language's topic.
            assertEquals(Collections.singleton(language[0]), FirebaseMessaging.getInstance().getSubscribedTopics());
            // Position 1 of the drawer holds the Inbox label in the current language.
            assertEquals(language[1], ((ListView) home.findViewById(R.id.lst_menu_items)).getItemAtPosition(1));
            assertEquals(language[2], ((TextView) home.findViewById(R.id.event_button)).getText().toString());
            assertEquals(language[3], home.getTitle().toString());
            int[] screens = {R.string.inbox, R.string.about, R.string.artwork, R.string.event, R.string.map};
            for (int screen = 0; screen < screens.length; screen++) {
                openFromDrawer(home, screens[screen]);
                waitFor(() -> !loadingDialogShowing());
                // Columns 4 to 8 of each row hold the first item of inbox, about, artwork, events
                // and map, in the order of screens.
                assertEquals(language[4 + screen], firstItem(home));
            }
        }
    }

    /** The first title that the data screen shows, once its data has arrived. */
    private static String firstItem(HomeActivity home) {
        Fragment screen = shown(home);
        if (screen instanceof InboxFragment) {
            // Inbox rows are maps whose "title" key holds the heading, read from the adapter
            // without waiting for views.
            return (String) ((java.util.Map<?, ?>) ((ListView) home.findViewById(R.id.inbox_list_view)).getAdapter().getItem(0)).get("title");
        } else if (screen instanceof AboutFragment) {
            ListView about = home.findViewById(R.id.aboutList);
            // The other screens add their rows only once data is in, so the first child is awaited
            // before its text is read.
            waitFor(() -> about.getChildCount() > 0);
            return text(about.getChildAt(0), R.id.titleView);
        } else if (screen instanceof AssetsFragment) {
            // The carousel's first child holds the pages, whose first child shows the first asset.
            ViewGroup pager = (ViewGroup) ((ViewGroup) home.findViewById(R.id.assetsCarouselView)).getChildAt(0);
            waitFor(() -> pager.getChildCount() > 0);
            return text(pager.getChildAt(0), R.id.assetsName);
        } else if (screen instanceof EventFragment) {
            ListView day = home.findViewById(R.id.schedule_day_list);
            waitFor(() -> day.getChildCount() > 0);
            return text(day.getChildAt(0), R.id.schedule_title);
        }
        // Any other screen is taken to be the map, and the first marker's title is read from it.
        return DataScreensTest.mapOf((MapFragment) screen, R.id.general_map_fragment).getMarkers().get(0).getTitle();
    }

    private static String describe(Fragment screen) {
        if (screen instanceof AssetsFragment) return "AssetsFragment " + ((AssetsFragment) screen).type;
        // The fragment's root view is the WebView, and the last URL it loaded tells the web pages
        // apart.
        if (screen instanceof WebViewFragment) return "WebViewFragment " + shadowOf((WebView) screen.getView()).getLastLoadedUrl();
        return screen.getClass().getSimpleName();
    }
}
