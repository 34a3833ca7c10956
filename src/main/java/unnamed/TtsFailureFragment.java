/*
 * Fragment that inflates the fragment_tts_failure layout without attaching it to the container. It
 * wires the error_next text button to TtsFailureCloseListener, which finishes the host activity.
 * getMu and getAoiScreenName supply its environment tag and the tts_fail screen name.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TtsFailureFragment extends MuFragment {

    public static final MuEnvironment TAG = MuEnvironment.get("TtsFailureFragment");

    public static TtsFailureFragment newInstance() {
        return new TtsFailureFragment();
    }

    @Override
    public MuEnvironment getMu() {
        return TAG;
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tts_failure, container, false);

        TextView button = (TextView) view.findViewById(R.id.error_next);

        button.setOnClickListener(new TtsFailureCloseListener(this));
        return view;
    }

    @Override
    public String getAoiScreenName() {
        return "tts_fail";
    }
}
