package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import in.zalridor.bi.ui.base.BaseActivity;

/**
 * Asks the user to rate the app. "Rate" opens the app's Play Store page through the host's
 * throwToPlayStore; "not now" only closes.
 */
public final class RateAppDialog extends MuDialogFragment implements DialogInterface.OnClickListener {

    static final MuEnvironment mu = MuEnvironment.get("RateAppDialog");

    public static RateAppDialog newInstance(String title, String message) {
        RateAppDialog dialog = new RateAppDialog();
        Bundle args = new Bundle(2);
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public MuEnvironment getMu() {
        return mu;
    }

    @Override
    public String getAoiScreenName() {
        return "rate_app";
    }

    @Override
    public Dialog onMuCreateDialog(Dialog dialog, Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(R.string.rate_us_title, this)
                .setNegativeButton(R.string.not_now, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            logAction("rate");
            ((BaseActivity) getActivity()).throwToPlayStore();
        } else {
            logAction("later");
        }
    }
}
