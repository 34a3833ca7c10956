package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

/**
 *  Supported languages definitions for UI (language string resources)
 */
public enum AppLocale {

    HINDI("hi", true),
    ENGLISH("en", true),
    /**
     * supported is fixed once, at class load, from the running SDK level. Unsupported constants
     * are left out of getLanguages and are never returned by getType.
     */
    KANNADA("kn", (Build.VERSION.SDK_INT > 17)),// API18+ only
    TAMIL("ta", (Build.VERSION.SDK_INT > 17)),  // API18+ only
    MARATHI("mr", true),
    BENGALI("bn", true),
    TELUGU("te", (Build.VERSION.SDK_INT > 19)),  // API20+ only
    MALAYALAM("ml", (Build.VERSION.SDK_INT > 17));

    public final String code;
    public final boolean supported;

    private static MuEnvironment facade = MuEnvironment.get("LocaleType");

    AppLocale(String code, boolean supported){
        this.code = code;
        this.supported = supported;

    }

    /**
     * Gets the language of object of AppLocale
     * @return user readable language string
     */
    public String getLang(){
        // looks up the position of this code in the language code array.
        String[] langCodes = facade.app.getContext().getResources().getStringArray(R.array.app_language_code);
        // Every constant's code must appear in app_language_code, and its position there must line
        // up with app_languages.
        int index = -1;
        for (int pos=0; pos < langCodes.length; pos++) {
            if (facade.string.equals(code, langCodes[pos])) {
                index = pos;
                break;
            }
        }
        // determines language string position.
        return facade.app.getContext().getResources()
                .getStringArray(R.array.app_languages)[index];
    }

    /**
     * List widgets that call toString display the localized language name.
     */
    @Override
    public String toString() {
        return getLang();
    }

    /**
     * Used to apply the appLocale chosen
     */
    private void applyLocale(){
        // Get context. Applies the locale to application context.
        Context context = facade.app.getContext();
        Locale locale = new Locale(code);
        // This also changes the JVM default locale, which affects default-locale formatting and
        // case conversion elsewhere.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * Applies the locale stored in the init state; unsupported languages
     * fall back to English.
     */
    public static void loadCurrentLocale() {
        // The stored value must be a String of at least two characters, or getType throws.
        final String lang = (String) facade.app.getInitState("language");
        AppLocale type = getType(lang);
        facade.log.debug("Loading locale:{}", type);
        // by default app language would be English.
        type.applyLocale();
    }

    /**
     * returns a list of supported languages
     * @return list of supported languages
     */
    public static ArrayList getLanguages() {
        // The list keeps declaration order.
        ArrayList<AppLocale> langList = new ArrayList<>();
        for (AppLocale lang : AppLocale.values()) {
            if (lang.supported) {
                langList.add(lang);
            }
        }
        return langList;
    }

    /**
     * Get the pretty name parsed to spinner
     * @return user readable pretty name
     */
    public String getUiLanguageName() {
        // Get full name of the language from pre-defined array of strings.xml
        String[] langCodes = facade.app.getContext().getResources().getStringArray(R.array.app_language_code);
        int index = -1;
        for (int pos=0; pos < langCodes.length; pos++) {
            if (facade.string.equals(code, langCodes[pos])) {
                index = pos;
                break;
            }
        }
        // determines language string position.
        String[] languageNames = facade.app.getContext().getResources()
                .getStringArray(R.array.app_languages);

        // The three arrays must stay parallel, and the result reads "<context name> (<language
        // name>)".
        String[] locales = facade.app.getContext().getResources()
                .getStringArray(R.array.context_language_array);

        return locales[index] + " (" + languageNames[index] + ")";
    }

    /**
     * Get the AppLocale type for a give code
     * @param code language codes
     * @return AppLocale parsed
     */
    public static AppLocale getType(String code) {
        // "hi-IN" or "en_US" becomes "hi" or "en". A code shorter than two characters throws
        // StringIndexOutOfBoundsException.
        code = code.substring(0, 2);// truncating the country code.
        for (AppLocale lang : AppLocale.values()) {
            if (lang.supported && facade.string.equalsIgnoreCase(lang.code, code)) {
                return lang;
            }
        }
        // A language that is unknown or unsupported on this device resolves to English.
        return ENGLISH; // default. It can never be null.
    }
}
