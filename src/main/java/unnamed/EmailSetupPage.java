/*
 * Builds the email step of setup. It inflates the layout, reads the device's account emails and
 * takes one of three paths by their count. With none, an info text and a close button appear; with
 * one, it is registered at once; with several, the first is preselected and can be changed in a
 * single-choice dialog before sign-in. selectedEmail is the state shared with the chooser and
 * sign-in listeners.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.zalridor.bi.ui.screen.setup.ZalridorEmailActivity;
import in.zalridor.mu.ds.Json;

import java.util.List;

public final class EmailSetupPage extends SetupPageBase {

	/**
	 * Address used on sign-in; it starts as the first entry in the list and is read by
	 * SignInClickListener.
	 */
	String selectedEmail;
	View view;

    public EmailSetupPage(ZalridorEmailActivity activity) {
        super(activity);
    }

    @Override
    public View createView(Context context) {
        this.view = LayoutInflater.from(context).inflate(R.layout.d_setup_email, null);
        List emailList = ZalridorEmailActivity.__.android.getGoogleAccounts();
        Bundle bundle = new Bundle(1);
        // The count is logged before branching, so a zero count is recorded too.
        bundle.putInt("count", emailList.size());
        this.activity.logAction("emails", bundle);
        if (emailList.isEmpty()) {
            this.showNoEmailView();
        } else if (emailList.size() == 1) {
            // A single account skips the chooser entirely and the page moves straight on.
            this.registerEmail((String) emailList.get(0));
        } else {
            this.showEmailChooser(emailList);
        }
        return this.view;
    }

    private void showNoEmailView() {
        ((TextView) this.view.findViewById(R.id.info)).setVisibility(View.VISIBLE);
        TextView textView = (TextView) this.view.findViewById(R.id.accept);
        textView.setText(this.activity.getString(R.string.close));
        textView.setOnClickListener(new CloseNoEmailClickListener(this));
    }

    final void registerEmail(String email) {
        // The address is saved as a global setting, then announced on the event bus, and only then
        // does the landing screen open.
        ZalridorEmailActivity.__.app.setGlobalSetting("emailId", email);
        Json json = new Json();
        json.put("emailId", email);
        ZalridorEmailActivity.__.eventBus.post(ZalridorEmailActivity.__, "UserVerification.Email.EventId", json);
        ZalridorEmailActivity.openLandingFor(this.activity);
    }

    private void showEmailChooser(List emails) {
        View email = this.view.findViewById(R.id.choose_email);
        email.setVisibility(View.VISIBLE);
        this.selectedEmail = (String) emails.get(0);
        ((TextView) email.findViewById(R.id.email)).setText(this.selectedEmail);
        email.findViewById(R.id.email_chooser).setOnClickListener(new SelectEmailClickListener(this, emails));
        ((TextView) this.view.findViewById(R.id.accept)).setOnClickListener(new SignInClickListener(this));
    }

    final void showEmailPicker(List emails) {
        ArrayAdapter arrayAdapter =
                new ArrayAdapter<>(this.activity, android.R.layout.simple_list_item_checked, emails);
        CharSequence[] stringArray = new CharSequence[emails.size()];

        // If selectedEmail matches no entry, the dialog starts with the first item checked; with
        // duplicates the last match wins, e.g. list [a, b, a] with a selected checks index 2.
        int newIndex = 0;
        for (int i = 0; i < emails.size(); i++) {
            stringArray[i] = (CharSequence) emails.get(i);
            if (ZalridorEmailActivity.__.string.equals(this.selectedEmail, stringArray[i])) {
                newIndex = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity,
                R.style.StandardDialog);
        builder.setSingleChoiceItems(stringArray, newIndex, new EmailChoiceListener(this, arrayAdapter));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public String getPageTag() {
        return "inp_sys_email";
    }
}
