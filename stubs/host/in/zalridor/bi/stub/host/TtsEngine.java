// Host stand-in (stubs/host), part of the start: the phone's text-to-speech engine, as the app's
// TextToSpeech reaches it. It knows the languages of the start option bi.host.tts (language tags,
// ',' between them; without it, the system's language), the first being its default, which the
// user sets in its settings (the start's tts command). As Android does, a new TextToSpeech hears onInit once the engine is
// bound (on the main thread), speaks the engine's default until the app sets another language, and
// reports a language available with its country, or without, or not supported.
package in.zalridor.bi.stub.host;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TextToSpeech.class)
public class TtsEngine {

  /** The default that the user chose in the engine's settings (the tts command), else null. */
  static Locale chosen;

  private Locale language;

  private static Locale[] languages() {
    String[] tags = System.getProperty("bi.host.tts", Resources.getSystem().getConfiguration().locale.toLanguageTag()).split(",");
    Locale[] locales = new Locale[tags.length];
    for (int i = 0; i < tags.length; i++) locales[i] = Locale.forLanguageTag(tags[i].trim());
    return locales;
  }

  @Implementation
  protected void __constructor__(Context context, Executor executor, TextToSpeech.OnInitListener listener,
      String engine, String packageName, boolean useFallback, boolean isSystem) {
    language = getDefaultLanguage();
    new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
  }

  @Implementation
  protected Locale getDefaultLanguage() {
    return chosen != null ? chosen : languages()[0];
  }

  @Implementation
  protected int isLanguageAvailable(Locale locale) {
    int available = TextToSpeech.LANG_NOT_SUPPORTED;
    for (Locale known : languages())
      if (known.getLanguage().equals(locale.getLanguage()))
        available = Math.max(available, known.getCountry().equals(locale.getCountry())
            ? TextToSpeech.LANG_COUNTRY_AVAILABLE : TextToSpeech.LANG_AVAILABLE);
    return available;
  }

  @Implementation
  protected int setLanguage(Locale locale) {
    int available = isLanguageAvailable(locale);
    if (available >= TextToSpeech.LANG_AVAILABLE) language = locale;
    return available;
  }

  @Implementation
  protected Voice getVoice() {
    return new Voice(language.toLanguageTag(), language, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false,
        Collections.emptySet());
  }
}
