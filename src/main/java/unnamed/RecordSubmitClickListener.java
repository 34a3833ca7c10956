/*
 * Validates the code typed into RecordLoader before moving on. The raw input is logged, matched
 * against PhoneContact.USSD_NUMBER, and, if that fails, retried wrapped as *code#. A code that
 * matches either way goes to showPlaybackPrompt; otherwise a toast is shown and nothing else
 * happens.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import java.util.regex.Matcher;

final class RecordSubmitClickListener extends MuClickListener {

    final RecordLoader codeLoader;

    RecordSubmitClickListener(RecordLoader holder) {
        this.codeLoader = holder;
    }

    @Override
    public void onMuClick(View v) {
        String ussdCode = codeLoader.codeInput.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString("code", ussdCode);
        // The raw input is logged before any wrapping.
        codeLoader.fragment.logAction("rec_code", bundle);
        Matcher m = PhoneContact.USSD_NUMBER.matcher(ussdCode);
        // matches() must cover the whole string, not just a part.
        if (!m.matches()) {
            // accept a bare code by wrapping it as *code#
            String tempCode = "*" + ussdCode + "#";
            m = PhoneContact.USSD_NUMBER.matcher(tempCode);
            if (!m.matches()) {
                RecordLoader.LOG.screen.showToast(R.string.enter_valid_code);
                return;
            } else {
                // The wrapped form is what moves on; for example, input 121 that fails the pattern
                // is retried and passed on as *121#.
                ussdCode = tempCode;
            }
        }
        codeLoader.fragment.showPlaybackPrompt(ussdCode);
    }

    ;
}
