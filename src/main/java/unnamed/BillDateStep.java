package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Page for editing the billing day of the SIM identified by simSerial.
 */
final class BillDateStep extends StepView {
    String simSerial;

    BillDateStep(StepDialogFragment host2, String simSerial) {
        super(host2);
        this.simSerial = simSerial;
    }

    @Override
    View createView(ViewGroup container) {
        View view = LayoutInflater.from(host.mu4.app.getContext()).inflate(R.layout.bill_date_edit_layout, container, false);

        EditText billDateEdit = view.findViewById(R.id.sa_bill_date);
        TextView save = view.findViewById(R.id.sd_save);

        // The field click, save and close each get their own listener; save reads the text from
        // billDateEdit.
        billDateEdit.setOnClickListener(new BillDateEditClickListener(this));
        save.setOnClickListener(new BillDateSaveListener(this, billDateEdit));
        view.findViewById(R.id.sd_close).setOnClickListener(new BillDateCloseListener(this));
        return view;
    }

    @Override
    String getTitle() {
        return host.getString(R.string.title_sa_billing_date);
    }

    @Override
    String getStepId() {
        return "bill_date_d";
    }
}
