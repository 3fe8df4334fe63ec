/*
 * Builds a context whose resources resolve in another locale: wrap copies the base context's
 * current configuration, sets the locale on the copy and wraps the context created from it,
 * leaving the base's own configuration unchanged.
 */
package icgx.asia.lumiereshk_android_v1;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources resolve in the given locale, for attachBaseContext.
 */
public class LocalContextWrapper extends ContextWrapper {

    public LocalContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LocalContextWrapper(context.createConfigurationContext(configuration));
    }
}
