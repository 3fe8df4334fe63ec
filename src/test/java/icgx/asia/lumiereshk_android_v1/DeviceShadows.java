package icgx.asia.lumiereshk_android_v1;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Where Robolectric's own shadows act otherwise than a device, these let the app run as on a
 * device (robolectric.properties enables them).
 */
public class DeviceShadows {

    /**
     * Robolectric's ShadowTabHost keeps the tabs in a list of its own and never adds their
     * indicators to the TabWidget nor shows their content: TabHost runs its own code instead.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * A device's resource table skips the '@' of "@drawable/name"; Robolectric's does not.
     */
    @Implements(Resources.class)
    public static class ResourceNames extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected int getIdentifier(String name, String defType, String defPackage) {
            return reflector(ResourcesDirect.class, resources).getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
        }
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
