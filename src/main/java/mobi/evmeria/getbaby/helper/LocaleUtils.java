/*
 * Supplies the language choices for a picker and applies the chosen one to the app's resources.
 * The index into getLanguageNames is the position setLanguage expects: 0 is the system default, 1
 * to 8 the listed languages.
 */
package mobi.evmeria.getbaby.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import mobi.evmeria.getbaby.R;

public class LocaleUtils {
    /**
     * Order must match the switch in setLanguage. Entry 0 is the localized "default" label in
     * lower case; the others are native names and are not translated.
     */
    public static String[] getLanguageNames(Context context){
            return new String[]{context.getString(R.string.default_text).toLowerCase(),
                "English", "Français",
                "Русский", "简体中文", "繁体中文", "Español",  "عربي", "português"};
    }

    public static Locale setLanguage(Context context, int position){
        Locale locale;
        switch (position) {
            case 0:
                // Positions 0 and any value outside 0 to 8 both fall back to the JVM default
                // locale.
                locale = Locale.getDefault();
                break;
            case 1:
                locale = Locale.ENGLISH;
                break;
            case 2:
                locale = Locale.FRENCH;
                break;
            case 3:
                locale = new Locale("ru");
                break;
            case 4:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 5:
                // Position 5 uses Locale.TAIWAN, the zh_TW locale, for traditional Chinese.
                locale = Locale.TAIWAN;
                break;
            case 6:
                locale = new Locale("es");
                break;
            case 7:
                locale = new Locale("ar");
                break;
            case 8:
                locale = new Locale("pt");
                break;
            default:
                locale = Locale.getDefault();
                break;
        }
        try {
            // Changes the Configuration from the resources and writes it back, so strings loaded
            // later from this context's resources use the new locale. A failure is printed only,
            // and the locale is still returned.
            Configuration config = context.getResources().getConfiguration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }
}
