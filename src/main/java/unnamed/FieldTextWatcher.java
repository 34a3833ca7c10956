/*
 * Runs after each edit of one of four form fields and clears that field's error. For the mobile
 * field it also starts an operator and circle lookup once at least five digits are typed and their
 * prefix differs from the last lookup.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class FieldTextWatcher implements TextWatcher {

    private EditText field;
    final RechargeForm form;

    public FieldTextWatcher(RechargeForm form, EditText field) {
        this.form = form;
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        switch (field.getId()) {
            case R.id.input_mobile:

                form.mobileLayout.setError(null);
                String num = editable.toString();
                // Fewer than five characters means no lookup, because the first five digits are
                // what decide whether a new one is needed.
                if (num.length() < 5)
                    return;
                // A partial entry is padded with zeros up to ten characters so that the ten-digit
                // validity check can run on it. For example, "98765" becomes "9876500000".
                for (int i = num.length(); i < 10; i++)
                    num = num + "0";

                // Only the first five digits of the last looked-up number are compared. Editing
                // later digits with the same prefix starts no new lookup, and an empty
                // lookupNumber compares as "", which always differs.
                String prevNum = FamilyRechargeFragment.__.string.isBlank(form.lookupNumber) ? "" : form.lookupNumber.length() <= 5? form.lookupNumber : form.lookupNumber.substring(0, 5);
                if (PhoneContact.isValidIndianMobile(num) && FamilyRechargeFragment.__.string.notEquals(num.substring(0, 5), prevNum)) {
                    // The padded number is stored, so the next comparison uses its five-digit
                    // prefix.
                    form.lookupNumber = num;
                    form.fetchOpCrInfo(num);
                }
                break;

            case R.id.operator_textView:
                form.operatorLayout.setError(null);
                break;
            case R.id.circle_textView:
                form.circleLayout.setError(null);
                break;
            case R.id.input_amount:
                form.amountLayout.setError(null);
                break;
        }
    }
}
