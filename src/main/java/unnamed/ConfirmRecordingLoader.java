/*
 * Builds the confirmation view for this screen state. It shows the stored message, a title
 * formatted with the operator name and a description label. It wires an edit label and a record
 * button to listeners that each receive this loader, and the non-private fields hold what those
 * listeners are built with.
 */
package unnamed;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

final class ConfirmRecordingLoader extends ScreenState {

    /**
     * Despite its name, this environment object supplies the app context and the screen strings
     * used below, not only logging.
     */
    private final static MuEnvironment log = MuEnvironment.get(ConfirmRecordingLoader.class.getSimpleName());

    UssdPullFragment host;
    String number;
    String message;
    AccountType type;
    private String operatorName;


    ConfirmRecordingLoader(UssdPullFragment host, String number, String message, AccountType type, String operatorName) {
        this.host = host;
        this.number = number;
        this.message = message;
        this.type = type;
        this.operatorName = operatorName;
    }

    @Override
    public View createView(ViewGroup parent, ViewGroup functionContainer) {

        // Inflated with attachToRoot false, so the caller must add the returned view to parent
        // itself.
        View customView = LayoutInflater.from(host.getActivity()).inflate(R.layout.mu_ui_ussd_confirm_rec_layout, parent, false);

        TextView messageView = (TextView) customView.findViewById(R.id.ussd_rec_message);
        TextView titleView = (TextView) customView.findViewById(R.id.title_text);
        TextView editLabel = (TextView) customView.findViewById(R.id.rec_edit_label);
        Button recordButton = (Button) customView.findViewById(R.id.rec_rec_button);
        TextView dialLabel = (TextView) customView.findViewById(R.id.rec_dial_label);

        messageView.setText(message);

        // The title uses the operator name exactly as passed in. It is not mapped through
        // Operator.getUiOperatorName as the subtype screen does.
        Resources r = log.app.getContext().getResources();
            String title = r.getString(R.string.pull_screen_rec_confirm_title, this.operatorName);
        // The description comes from the screen helper, while the title is formatted from app
        // resources with the operator name as its argument.
        String dialNumberLabel = log.screen.getString(R.string.pull_screen_rec_confirm_description);

        titleView.setText(title);
        dialLabel.setText(dialNumberLabel);

        editLabel.setOnClickListener(new ConfirmRecordingEditClick(this));
        recordButton.setOnClickListener(new ConfirmRecordingDialClick(this));

        return customView;
    }

    @Override
    String getStateName() {
        return "confirm_rec";
    }

}
