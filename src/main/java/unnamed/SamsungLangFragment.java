/*
 * Setup-screen fragment with a help link and a next button. onMuCreate caches the hosting
 * SetupActivity, which both listeners use. The help link opens a problem dialog on that activity's
 * fragment manager, and next switches the setup flow to TtsLangFragment.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;

public final class SamsungLangFragment extends MuFragment {

    private static final MuEnvironment LOG = MuEnvironment.get("SamsungLangFragment");
    /**
     * Cast in onMuCreate; hosting in any other activity throws ClassCastException.
     */
    SetupActivity activity;

    public static SamsungLangFragment newInstance() {
        return new SamsungLangFragment();
    }

    @Override
    public MuEnvironment getMu() {
        return LOG;
    }

    @Override
    public void onMuCreate(Bundle savedInstanceState) {
        super.onMuCreate(savedInstanceState);
        activity = (SetupActivity) getActivity();
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_samsung_lang, container, false);

        TextView help = view.findViewById(R.id.sl_help);
        RelativeLayout next = view.findViewById(R.id.sl_next_layout);

        help.setOnClickListener(new SamsungQuestionClickListener(this));

        next.setOnClickListener(new SamsungNextListener(this));
        return view;
    }

    @Override
    public String getAoiScreenName() {
        // Screen key returned to the base fragment.
        return "sam_lng";
    }

}
