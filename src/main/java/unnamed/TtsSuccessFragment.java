/*
 * Fragment that inflates the tts_success_fragment layout without attaching it and wires its
 * tts_success_next container to TtsSuccessNextListener, which moves the host SetupActivity to
 * AccessFragment. getMu and getAoiScreenName supply the environment tag and the tts_succ screen
 * name.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class TtsSuccessFragment extends MuFragment {

    private static final MuEnvironment TAG = MuEnvironment.get("TtsSuccessFragment");

    public static TtsSuccessFragment newInstance() {
        return new TtsSuccessFragment();
    }

    @Override
    public MuEnvironment getMu() {
        return TAG;
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tts_success_fragment, container, false);

        RelativeLayout next_app = (RelativeLayout) view.findViewById(R.id.tts_success_next);

        next_app.setOnClickListener(new TtsSuccessNextListener(this));

        return view;
    }

    @Override
    public String getAoiScreenName() {
        return "tts_succ";
    }
}
