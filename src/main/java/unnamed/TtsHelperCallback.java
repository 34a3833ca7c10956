/*
 * Links the text-to-speech check to setup: building it starts the engine through the parent
 * constructor, and the final result goes to SetupActivity.routeToFragmentOf with the three flags
 * unchanged.
 */
package unnamed;

import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;

public final class TtsHelperCallback extends TextToSpeechHelper {

    final SetupActivity activity;

    public TtsHelperCallback(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextToSpeechResult(boolean ttsFault, boolean langPresentInDevice, boolean langPresentInTts) {
        SetupActivity.routeToFragmentOf(activity, ttsFault, langPresentInDevice, langPresentInTts);
    }
}
