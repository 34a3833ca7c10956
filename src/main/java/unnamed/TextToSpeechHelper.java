package unnamed;

import android.speech.tts.TextToSpeech;

/*
 * This file checks if TTS is available in the System's language setting. Once it is determined, onTextToSpeechResult is called.
 */

public abstract class TextToSpeechHelper {

    static MuEnvironment TAG = MuEnvironment.get("TextToSpeechHelper");

    TextToSpeech tts;

    /**
     * ttsLanguage and ttsCountry stay null when the TTS locale already matches the system locale
     * or when init fails.
     */
    String ttsLanguage;
    String ttsCountry;
    boolean langInDevice;
    boolean langInTts;

    protected TextToSpeechHelper() {
        // The engine starts initialising here. TtsInitListener fills the fields below, then calls
        // onTextToSpeechResult.
        tts = new TextToSpeech(TAG.app.getContext(), new TtsInitListener(this));
    }

    public String getTtsLanguage() {
        return ttsLanguage;
    }

    public String getTtsCountry() {
        return ttsCountry;
    }

    public boolean isLangInDevice() {
        return langInDevice;
    }

    public boolean isLangInTts() {
        return langInTts;
    }

    public abstract void onTextToSpeechResult(boolean ttsFault, boolean langPresentInDevice, boolean langPresentInTts);

}
