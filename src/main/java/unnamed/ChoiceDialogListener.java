/*
 * Handles a pick in a single-choice dialog opened by RechargeForm: it closes the dialog, writes
 * the picked string into the target field and, when asked, empties the circle field.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class ChoiceDialogListener implements DialogInterface.OnClickListener {

    final ArrayAdapter adapter;
    final TextView target;
    final boolean clearCircleOnPick;
    final RechargeForm form;

    ChoiceDialogListener(RechargeForm form, ArrayAdapter adapter, TextView target, boolean clearCircle) {
        this.form = form;
        this.adapter = adapter;
        this.target = target;
        this.clearCircleOnPick = clearCircle;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int selectedItem) {

        dialogInterface.dismiss();
        // selectedItem is the row's position in the same adapter the dialog shows, so the text
        // written is exactly the row picked. The target's FieldTextWatcher then clears that
        // field's error.
        String selected = (String) adapter.getItem(selectedItem);
        target.setText(selected);

        // on op pick, clear circle
        if (clearCircleOnPick)
            form.circleField.setText("");
    }
}
