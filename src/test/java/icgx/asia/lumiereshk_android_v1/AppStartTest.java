/*
 * Checks the start of the app: the splash's button must start HomeActivity and finish the splash,
 * and the drawer list of the Home it opens must hold eleven entries.
 */
package icgx.asia.lumiereshk_android_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void enterOpensHomeWhoseDrawerHoldsElevenEntries() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        splash.findViewById(R.id.button).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Home is built from the captured intent, so whatever that intent carries reaches the new
        // activity as it would on a real start.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ListView menu = home.findViewById(R.id.lst_menu_items);
        assertEquals(11, menu.getAdapter().getCount());
    }
}
