/*
 * Shows a dialog with a description naming the data account and a row holding an animated refresh
 * timer. The static updateJioBalPullDialog later hides that timer, reveals a refresh button and
 * puts the given text in the title. The inflated view is kept in a static field so the static
 * updater can reach it without an instance, and an update does nothing until onMuCreateView has
 * run at least once. newInstance stores the SIM serial in the fragment arguments under SIM_SERIAL.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public final class JioBalPullDialog extends MuDialogFragment {

    private static final MuEnvironment log = MuEnvironment.get("JioBalPullDialog");
    /**
     * Shared by all instances: each onMuCreateView overwrites it, so updates go to the most
     * recently created view.
     */
    private static View dialogView;

    public static final String SIM_SERIAL = "simSerial";

    public static JioBalPullDialog newInstance(String simSerial) {

        JioBalPullDialog jioFrag = new JioBalPullDialog();
        Bundle args = new Bundle(1);
        args.putString(SIM_SERIAL, simSerial);
        jioFrag.setArguments(args);

        return jioFrag;
    }

    @Override
    public MuEnvironment getMu() {
        return log;
    }

    @Override
    public int dialogDimension() {
        return 2;
    }

    @Override
    public void onMuCreate(Bundle savedInstanceState) {

        super.onMuCreate(savedInstanceState);

        getArguments();

    }
    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragView = inflater.inflate(R.layout.mu_ui_ussd_jio_bal_dialog_layout, container, false);

        String data = getString(R.string.jio_answer_title, AccountUtils.getTitle(AccountType.DATA, null));
        TextView description = (TextView) fragView.findViewById(R.id.jio_pull_description);

        description.setText(data);

        ViewGroup listContainer = (ViewGroup) fragView.findViewById(R.id.content_container);
        // The slide transition on the container animates the timer row as it is added.
        listContainer.setLayoutTransition(log.screen.getSlideTransitionRight(getActivity()));

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View informationRow = layoutInflater.inflate(R.layout.mu_ui_ussd_jio_timer_layout, listContainer, false);

        TextView refreshTimer = (TextView) informationRow.findViewById(R.id.refresh_timer);
        refreshTimer.setVisibility(View.VISIBLE);
        ViewAnimations.startRefreshAnimation(log.app.getContext(), refreshTimer);
        listContainer.addView(informationRow);

        dialogView = fragView;
        return fragView;
    }

    @Override
    public String getAoiScreenName() {
        return null;
    }

    public static void updateJioBalPullDialog(String validity) {

        log.log.error("Update Jio bal Pull is called");
        // Returns silently when no view has been created yet.
        if(dialogView == null)
            return;

        TextView title = (TextView) dialogView.findViewById(R.id.jio_pull_title);
        TextView refreshTimer = (TextView) dialogView.findViewById(R.id.refresh_timer);
        Button refresh = (Button) dialogView.findViewById(R.id.result_secondary_button);
        refreshTimer.setVisibility(View.GONE);
        refresh.setVisibility(View.VISIBLE);

        title.setText(validity);
    }
}
