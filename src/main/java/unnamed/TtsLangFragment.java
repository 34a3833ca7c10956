/*
 * Fragment that shows a text-to-speech language message built from the language, country and two
 * presence flags given to newInstance. The values travel in the argument bundle and are read back
 * in onMuCreate. onMuCreateView puts a quoted language and country label into HTML body text, and
 * changes the title, button text and icon for only one flag combination. A tap on the next
 * container calls back into the host SetupActivity.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class TtsLangFragment extends MuFragment {

    private static final MuEnvironment TAG = MuEnvironment.get("TtsLangFragment");

    private String ttsLanguage;
    private String ttsCountry;
    private boolean langInDevice;
    private boolean langInTts;

    public static TtsLangFragment newInstance(String ttsLanguage, String ttsCountry, boolean langPresentInDevice, boolean langPresentInTts) {
        TtsLangFragment fragment = new TtsLangFragment();

        Bundle args = new Bundle();
        args.putString("ttsLanguage", ttsLanguage);
        args.putString("ttsCountry", ttsCountry);
        args.putBoolean("langPresentInDevice", langPresentInDevice);
        args.putBoolean("langPresentInTts", langPresentInTts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public MuEnvironment getMu() {
        return TAG;
    }


    @Override
    public void onMuCreate(Bundle savedInstanceState) {
        super.onMuCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null strings and false flags.
        if (getArguments() != null) {
            ttsLanguage = getArguments().getString("ttsLanguage");
            ttsCountry = getArguments().getString("ttsCountry");
            langInDevice = getArguments().getBoolean("langPresentInDevice");
            langInTts = getArguments().getBoolean("langPresentInTts");
        }
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tts_lang_fragment, container, false);

        TextView error_title = (TextView) view.findViewById(R.id.err_title);
        TextView next_button = (TextView) view.findViewById(R.id.next);
        TextView error_body = (TextView) view.findViewById(R.id.err_body);
        RelativeLayout next_app_container = (RelativeLayout) view.findViewById(R.id.next_app_container);
        ImageView tts_alert = (ImageView) view.findViewById(R.id.tts_alert);

        // For example, Hindi and India give "Hindi (India)" with the quote marks included; a null
        // value shows up as the text null.
        String ttsLangCountry = "\"" + ttsLanguage + " (" + ttsCountry + ")" + "\"";
        String bodyText = getString(R.string.lang_not_set_body, ttsLangCountry);

        // The formatted body is treated as HTML, so any markup in it is shown as formatting.
        Spanned spanned = TAG.screen.fromHtml(bodyText);
        error_body.setText(spanned);

        // Only langInTts false together with langInDevice true changes the title, button text and
        // icon; every other combination keeps the layout's defaults.
        if (!langInTts) {
            if (langInDevice) {
                error_title.setText(R.string.lang_not_set_title);
                next_button.setText(R.string.next);
                tts_alert.setImageResource(R.drawable.error_triangle_icon_3x);
            }
        }

        next_app_container.setOnClickListener(new TtsLangNextListener(this));
        return view;
    }

    @Override
    public String getAoiScreenName() {
        return "tts_lng";
    }
}
