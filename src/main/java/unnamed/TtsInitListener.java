/*
 * Runs when the text-to-speech engine reports its init status and decides whether speech can work
 * in the system language, writing the outcome into the owning helper's fields. On success it
 * compares the system locale with the engine's. On a mismatch it either switches the engine, when
 * the locale is available with its country, or searches device locales for one that matches the
 * engine. Each call ends with one onTextToSpeechResult call.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.lang.reflect.Method;
import java.util.Locale;

final class TtsInitListener implements TextToSpeech.OnInitListener {

    final TextToSpeechHelper ttsHelper;

    TtsInitListener(TextToSpeechHelper ttsHelper) {
        this.ttsHelper = ttsHelper;
    }

    @Override
    public void onInit(int status) {
        TextToSpeechHelper.TAG.log.info("TextToSpeechListener status {}", status);

        boolean ttsFault = false;
        if (status == TextToSpeech.SUCCESS) {

            // Get system locale
            Locale systemLocale = Resources.getSystem().getConfiguration().locale;

            // Is locale available
            int result = ttsHelper.tts.isLanguageAvailable(systemLocale);

            // getDefaultLanguage is looked up by reflection and may be absent
            Method getDefaultLocaleMethod = ReflectUtils.getMethod(ttsHelper.tts.getClass(), "getDefaultLanguage");

            // On API 21 and up this is the current voice's locale, so it is null when no voice is
            // set, and the match below then fails.
            Locale ttsLocale = getTtsLocale(ttsHelper.tts);

            if (localesMatch(systemLocale, ttsLocale)) {
                // TTS language matches the system language.
                // Should be good to go
                ttsHelper.langInDevice = true;
                ttsHelper.langInTts = true;
            } else {
                // Populate language & country for message when TTS fails to activate

                ttsHelper.ttsLanguage = systemLocale.getDisplayLanguage(systemLocale);
                // Both names are given in the system locale's own language; for example, a French
                // system locale gives français and France.
                ttsHelper.ttsCountry = systemLocale.getDisplayCountry(systemLocale);

                // Only an exact LANG_COUNTRY_AVAILABLE tries a switch; LANG_AVAILABLE,
                // LANG_COUNTRY_VAR_AVAILABLE and negative results go to the search below.
                if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {

                    ttsHelper.langInTts = true;
                    ttsHelper.langInDevice = true;

                    // Without the reflected method, success means that the engine locale, read
                    // again after setLanguage, now matches by display names.
                    if (getDefaultLocaleMethod == null) {
                        ttsHelper.tts.setLanguage(systemLocale);
                        Locale ttsLocaleLater = getTtsLocale(ttsHelper.tts);
                        if (localesMatch(systemLocale, ttsLocaleLater)) {
                            TextToSpeechHelper.TAG.log.info("Language1 is set");
                        } else {
                            ttsFault = true;
                        }
                    } else {
                        ttsHelper.tts.setLanguage(systemLocale);
                        Locale setLocale = (Locale) ReflectUtils.executeDontReport(getDefaultLocaleMethod, ttsHelper.tts);
                        Locale ttsLocaleLater = getTtsLocale(ttsHelper.tts);
                        // Here the locale returned by the reflected method must equal the engine's
                        // current locale by Locale.equals, which is stricter than comparing
                        // display names; a null from either side counts as a fault.
                        if (setLocale == null || ttsLocaleLater == null || !setLocale.equals(ttsLocaleLater)) {
                            TextToSpeechHelper.TAG.log.info("Language could not be changed");
                            ttsFault = true;
                        } else {
                            TextToSpeechHelper.TAG.log.info("Language2 is set");
                        }
                    }


                } else {
                    // This path always ends with ttsFault true; the search only decides whether
                    // langInDevice is set and which language names are reported.
                    ttsHelper.langInTts = false;

                    Locale[] sysLocales = Locale.getAvailableLocales();
                    // A device locale qualifies only when its display names match the engine
                    // locale and its toString, such as en_US, is also among the system asset
                    // locale strings.
                    String[] sysAssetLocaleStrings = Resources.getSystem().getAssets().getLocales();
                    boolean found = false;

                    if (ttsLocale != null && sysLocales.length > 0) {
                        for (Locale sysLocale : sysLocales) {
                            if (TextToSpeechHelper.TAG.string.equals(sysLocale.getDisplayCountry(), ttsLocale.getDisplayCountry())
                                    && TextToSpeechHelper.TAG.string.equals(sysLocale.getDisplayLanguage(), ttsLocale.getDisplayLanguage())) {
                                for (String sysLocaleString : sysAssetLocaleStrings) {
                                    if (TextToSpeechHelper.TAG.string.equals(sysLocale.toString(), sysLocaleString)) {
                                        found = true;
                                        break;
                                    }
                                }
                                // At the first device locale that qualifies, the engine locale's
                                // names, given in that locale's language, replace the
                                // system-locale names set earlier, and the outer loop stops.
                                if (found) {
                                    // This language can be used

                                    ttsHelper.langInDevice = true;
                                    ttsHelper.ttsLanguage = ttsLocale.getDisplayLanguage(sysLocale);
                                    ttsHelper.ttsCountry = ttsLocale.getDisplayCountry(sysLocale);
                                    break;

                                }
                            }
                        }

                        TextToSpeechHelper.TAG.log.info("System's language is not supported by tts");
                    }
                    ttsFault = true;
                }
            }
            TextToSpeechHelper.TAG.log.info("ttsFault " + ttsFault + " langPresentInDevice " + ttsHelper.langInDevice + " langPresentInTts " + ttsHelper.langInTts);
        } else {
            // No need to show error message in terms of Locale, since TTS has not been initialised at all
            ttsHelper.langInTts = true;
            // A failed init leaves ttsFault false and both flags true, so the result reports no
            // language problem.
            ttsHelper.langInDevice = true;
            TextToSpeechHelper.TAG.log.info("TTS Initialization failed");
        }
        ttsHelper.onTextToSpeechResult(ttsFault, ttsHelper.langInDevice, ttsHelper.langInTts);
    }

    // Current TTS locale: the voice's locale on API 21+, the language otherwise
    private Locale getTtsLocale(TextToSpeech tts) {
        if (tts == null)
            return null;
        else {
            // getVoice exists only from API 21, so older versions return the engine's language
            // instead.
            if (Build.VERSION.SDK_INT >= 21) {
                return tts.getVoice() != null ? tts.getVoice().getLocale() : null;
            } else {
                Locale lang = tts.getLanguage();
                return lang;
            }
        }
    }

    /**
     * A null on either side gives false; otherwise only display language and display country are
     * compared, so variants are ignored.
     */
    private boolean localesMatch(Locale sourceLocale, Locale ttsLocale) {
        return ttsLocale != null && sourceLocale != null && TextToSpeechHelper.TAG.string.equals(sourceLocale.getDisplayCountry(), ttsLocale.getDisplayCountry())
                && TextToSpeechHelper.TAG.string.equals(sourceLocale.getDisplayLanguage(), ttsLocale.getDisplayLanguage());
    }
}
