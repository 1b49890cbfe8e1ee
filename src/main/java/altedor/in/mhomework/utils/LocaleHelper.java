package altedor.in.mhomework.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app language stored under SharedPrefsUtils.KEY_APPLICATION_LANGUAGE ("en"/"hi").
 * The JVM's default locale is left alone, so dates sent to the server keep English month names.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        String language = SharedPrefsUtils.getInstance().getStringPreference(context, SharedPrefsUtils.KEY_APPLICATION_LANGUAGE);
        return language == null ? context : setLocale(context, language);
    }

    public static Context setLocale(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
