/*
 * Supplies AppLocale entries to the language spinner, inflating each row from the spinner layout
 * and labelling it with the locale's UI language name.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.screen.coach.CoachActivity;

import java.util.List;

public final class LanguageAdapter extends ArrayAdapter<AppLocale> {

    final CoachActivity activity;

    public LanguageAdapter (CoachActivity activity, Context context, List<AppLocale> list) {
        super(context, R.layout.layout_spinner_language, R.id.tv_item_name, list);
        this.activity = activity;
    }

    /**
     * ArrayAdapter first fills the text view with the item's toString(), and this replaces it with
     * getUiLanguageName(). Drop-down rows come from getDropDownView, which is not overridden, so
     * they keep the toString() text.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View v = super.getView(position, view, parent);
        TextView text = (TextView) v.findViewById(R.id.tv_item_name);
        text.setText(getItem(position).getUiLanguageName());
        return v;
    }
}
