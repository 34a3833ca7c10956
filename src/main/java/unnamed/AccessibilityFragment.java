/*
 * Setup-screen fragment that shows the accessibility step and hands control back to its hosting
 * SetupActivity when the next button is pressed. onMuCreate caches the host activity, cast to
 * SetupActivity, before the view is built. AccessibilityNextListener later reaches that activity
 * through the package-visible activity field.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;

public final class AccessibilityFragment extends MuFragment {

    private static final MuEnvironment LOG = MuEnvironment.get("AccessibilityFragment");

    /**
     * Set in onMuCreate. The cast throws ClassCastException if the fragment is hosted by any other
     * activity.
     */
    SetupActivity activity;

    public static AccessibilityFragment newInstance() {
        return new AccessibilityFragment();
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
        return createContentView(inflater, container);
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container) {

        View rootView = inflater.inflate(R.layout.fragment_accessibility, container, false);
        Button nextButton = rootView.findViewById(R.id.sa_accb_next);
        nextButton.setOnClickListener(new AccessibilityNextListener(this));
        return rootView;
    }

    @Override
    public String getAoiScreenName() {
        // Short screen key returned to the base fragment.
        return "acc";
    }
}
