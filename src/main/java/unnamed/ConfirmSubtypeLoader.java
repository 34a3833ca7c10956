/*
 * Builds a screen for choosing among candidate entries for one account type: a title from the
 * account and operator names, one row per matching entry, a description row, an edit field and a
 * submit button. The entries are sorted once in the constructor with SubtypeOrderComparator, so
 * rows follow that order. Each row's listener gets its subtype string, number, entry JSON and the
 * shared edit field, which the submit listener also receives. rootView is assigned before any rows
 * are added because addRow finds the edit field through it.
 */
package unnamed;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.Collections;
import java.util.List;

final class ConfirmSubtypeLoader extends ScreenState {

    static final MuEnvironment log = MuEnvironment.get(ConfirmSubtypeLoader.class.getSimpleName());

    UssdPullFragment host;
    String number;
    AccountType type;
    /**
     * Collections.sort reorders the caller's list in place, so it must be mutable; its elements
     * are cast to Json when rows are built.
     */
    private List subtypes;
    Json selectedSubtype = null;
    private View rootView;
    private String operatorName;

    ConfirmSubtypeLoader(UssdPullFragment host, String number, List possibleAccounts, AccountType type, String operatorName) {

        this.host = host;
        this.number = number;
        this.subtypes = possibleAccounts;
        this.type = type;
        this.operatorName = Operator.getUiOperatorName(operatorName);
        sortSubtypes();
    }

    @Override
    public View createView(ViewGroup parent, ViewGroup functionContainer) {

        rootView = LayoutInflater.from(host.getActivity()).inflate(R.layout.mu_ui_ussd_confirm_subtype_layout, parent, false);

        TextView titleView = (TextView) rootView.findViewById(R.id.title_text);
        ViewGroup selectorView = (ViewGroup) rootView.findViewById(R.id.confirm_subtype_selector);
        EditText recMessageEdit = (EditText) rootView.findViewById(R.id.subtype_rec_edit);
        Button submitButton = (Button) rootView.findViewById(R.id.subtype_rec_button);

        String accountName = AccountUtils.getTitle(type, null);
        Resources r = log.app.getContext().getResources();

        String text = r.getString(R.string.pull_screen_rec_subtype_title, accountName, operatorName);
        titleView.setText(text);

        addSubtypeRows(selectorView, type);
        // Appended after the subtype rows through the same addRow path, with null number, JSON and
        // subtype.
        addHeader(selectorView);
        submitButton.setOnClickListener(new ConfirmSubtypeSubmitClick(this, recMessageEdit));

        return rootView;
    }

    private void sortSubtypes() {
        Collections.sort(subtypes, new SubtypeOrderComparator(this));
    }

    private void addHeader(ViewGroup selectorView) {

        String text = log.screen.getString(R.string.pull_screen_rec_subtype_description);
        addRow(selectorView, text, null, null, null);
    }

    /**
     * Adds at most one row per entry by walking its "subtype" array and stopping at the first
     * string element, or at the first object element holding the key type.parserName; an entry
     * with neither gets no row. A string element uses the account title as label and the string as
     * subtype. For an object whose value under that key is ["sms", "pack"], the stored subtype is
     * "sms pack" and the shown title "Sms Pack ". An empty list stores "" and titles the row from
     * parserName.
     */
    private void addSubtypeRows(ViewGroup selectorView, AccountType type) {

        for (Object subtypeObj : subtypes) {

            Json subtypeJ = (Json)subtypeObj;
            String number = subtypeJ.optString("number", null);
            JsonArray accountTypes = subtypeJ.optNewJsonArray("subtype");
            for (Object accountTypeObj : accountTypes) {

                // plain string entry
                if (accountTypeObj instanceof String) {

                    String accountType = (String)accountTypeObj;
                    String accountName = AccountUtils.getTitle(type, null);
                    addRow(selectorView, accountName, number, subtypeJ, accountType);
                    break;
                }
                // else json array
                Json accountTypeJ = (Json)accountTypeObj;
                if (!accountTypeJ.has(type.parserName))
                    continue;

                JsonArray labels = accountTypeJ.optStringList(type.parserName);
                String label = ( labels.size() == 0 ) ? "" : log.collection.join(labels, " ");

                String title = toTitleCase( ( labels.size() == 0 ) ? type.parserName : label);
                addRow(selectorView, title, number, subtypeJ, label);
                break;
            }
        }
    }

    private void addRow(ViewGroup selectorView, String label, String number, Json subtypeJ, String subtype) {

        ViewGroup accountRows = (ViewGroup) selectorView.findViewById(R.id.confirm_account_row);
        View row = LayoutInflater.from(log.app.getContext()).inflate(R.layout.mu_ui_ussd_confirm_subtype_row, accountRows, false);
        TextView labelView = (TextView) row.findViewById(R.id.confirm_subtype_label);
        TextView numberView = (TextView) row.findViewById(R.id.confirm_subtype_number);
        EditText recMessageEdit = (EditText) rootView.findViewById(R.id.subtype_rec_edit);

        labelView.setText(label);

        // A blank or null number leaves the number view as inflated.
        if (log.string.isNotBlank(number))
            numberView.setText(number);

        row.setOnClickListener(new SubtypeItemClick(this, subtype, recMessageEdit, number, subtypeJ));
        accountRows.addView(row);
    }

    /**
     * Joins type.value and a non-blank subtype with an underscore before mapping through
     * SimCallUtils.getAoiName, so value "a" with subtype "b" gives getAoiName("a_b"), while a
     * blank subtype uses type.value alone.
     */
    String buildAoiKey(AccountType type, String subtype) {

        String key = type.value;
        if(log.string.isBlank(subtype)) {

            return SimCallUtils.getAoiName(key);
        } else {
            return SimCallUtils.getAoiName(key + "_" + subtype);
        }
    }

    /**
     * Splits on runs of whitespace, upper-cases two-character tokens whole and only the first
     * character of longer ones, and appends a space after each token, so "4g data" becomes "4G
     * Data " with a trailing space.
     */
    private String toTitleCase(String str) {

        String[] tokens = str.split("\\s+");
        String titleCaseStr = "";
        for (String token: tokens) {
            // assuming two letter codes as abbreviations
            token = (token.length() == 2) ? token.toUpperCase() : token.substring(0, 1).toUpperCase() + token.substring(1);
            titleCaseStr = titleCaseStr + token + " ";

        }
        return titleCaseStr;
    }

    @Override
    String getStateName() {
        return "confirm_sub";
    }

}
