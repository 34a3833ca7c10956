package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Shows the privacy policy text, with one button that closes it.
 */
public final class PrivacyPolicyDialog extends MuDialogFragment {

    static final MuEnvironment mu = MuEnvironment.get("PrivacyPolicyDialog");

    public static PrivacyPolicyDialog newInstance() {
        return new PrivacyPolicyDialog();
    }

    @Override
    public MuEnvironment getMu() {
        return mu;
    }

    @Override
    public String getAoiScreenName() {
        return "privacy";
    }

    @Override
    public Dialog onMuCreateDialog(Dialog dialog, Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.privacy_policy)
                .setMessage(R.string.privacy_policy_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
