/*
 * Builds the code-entry screen state. createView inflates the record-code dialog, applies the RL
 * typeface to the code input, sets the title and the USSD label, and wires the record button to a
 * RecordSubmitClickListener that holds this state. codeInput is assigned only inside createView,
 * so it stays null until the view exists.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

final class RecordLoader extends ScreenState {

    static final MuEnvironment LOG = MuEnvironment.get("RecordLoader");
    EditText codeInput;
    UssdPullFragment fragment;
    /**
     * Number shown in the label text; it may be blank, and then the label keeps its layout text.
     */
    private String ussdNumber;

    RecordLoader(UssdPullFragment fragment, String number) {
        this.fragment = fragment;
        this.ussdNumber = number;
    }

    @Override
    String getStateName() {
        return "rec";
    }

    @Override
    public View createView(ViewGroup muroot, ViewGroup dataroot) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View v = inflater.inflate(R.layout.muukha_ussd_dialog_record_code, muroot, false);
        TextView title = v.findViewById(R.id.muukha_ussd_title);
        TextView ussdLabel = v.findViewById(R.id.muukha_ussd_ussd_label);
        Button recordAction = v.findViewById(R.id.muukha_ussd_record_action);

        codeInput = v.findViewById(R.id.muukha_ussd_code_input);
        Typeface font = FontType.RL.getTypeface(LOG.app.getContext());
        codeInput.setTypeface(font);

        // Only a non-blank number replaces the label: with "*123#" it becomes the input title, a
        // newline, then the description formatted with "*123#".
        if (LOG.string.isNotBlank(ussdNumber)) {
            ussdLabel.setText(LOG.screen.getString(R.string.ussd_code_input_title) + "\n" +
                    LOG.app.getContext().getString(R.string.ussd_enter_code_description, ussdNumber));
        }
        title.setText(LOG.screen.getString(R.string.ussd_code_input));

        recordAction.setOnClickListener(new RecordSubmitClickListener(this));
        return v;
    }
}
