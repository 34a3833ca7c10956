/*
 * Fragment that shows an accessibility error page for a given service name. newInstance stores the
 * name in the argument bundle, onMuCreate reads it back, and onMuCreateView inflates the error
 * layout. For one specific service name it swaps the feature texts and clears the suggested fix. A
 * tap on the steps container opens the system accessibility settings through
 * OpenAccessibilitySettingsListener.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class TalkBackErrorFragment extends MuFragment {

    private static final MuEnvironment TAG = MuEnvironment.get("TalkBackErrorFragment");

    private String serviceName;

    public static TalkBackErrorFragment newInstance(String serviceName) {
        TalkBackErrorFragment fragment = new TalkBackErrorFragment();
        Bundle args = new Bundle(1);
        args.putString("serviceName", serviceName);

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
        // getArguments is read with no null check, so the fragment must be created through
        // newInstance.
        serviceName = getArguments().getString("serviceName");
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.talkback_problem_fragment, container, false);

        // Any other service name keeps the texts set in the layout.
        if (TAG.string.equals(serviceName, "com.android.switchaccess.SwitchAccessService")) {
            ((TextView) view.findViewById(R.id.featureName)).setText(getString(R.string.shortcut));
            ((TextView) view.findViewById(R.id.infoAboutFeature)).setText(getString(R.string.info_shortcut));
            ((TextView) view.findViewById(R.id.suggestedFix)).setText("");
        }

        RelativeLayout nextActivity = (RelativeLayout) view.findViewById(R.id.steps_to_solve_talk_back);

        nextActivity.setOnClickListener(new OpenAccessibilitySettingsListener(this));

        return view;
    }

    @Override
    public String getAoiScreenName() {
        return "tbk";
    }
}
