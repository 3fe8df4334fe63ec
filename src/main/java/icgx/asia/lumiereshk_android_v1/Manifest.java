/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package icgx.asia.lumiereshk_android_v1;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="icgx.asia.lumiereshk_android_v1.permission.C2D_MESSAGE";
    }
}
