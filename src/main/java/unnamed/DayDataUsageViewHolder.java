/*
 * Holds the views of one day row in a data usage list. create inflates the layout through the
 * InflatedView superclass, the constructor finds the views once, and bindData fills them.
 * updateData later changes only the title and subtitle, so the value text and any hiding done for
 * the last row stay as first bound.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public final class DayDataUsageViewHolder extends InflatedView {
    private static final MuEnvironment mu = MuEnvironment.get("DayDataUsageViewHolder");
    private TextView titleView;
    private TextView valueView;
    private TextView subtitleView;
    private View divider;

    public static DayDataUsageViewHolder create(LayoutInflater inflater, int layoutId, String title, String subtitle,
                                                String value, boolean isToday, boolean isLastRow) {
        DayDataUsageViewHolder holder = new DayDataUsageViewHolder(inflater, layoutId);
        holder.bindData(title, subtitle, value, isToday, isLastRow);
        return holder;
    }

    private DayDataUsageViewHolder(LayoutInflater inflater, int layoutId) {
        super(inflater, layoutId);
        this.titleView = (TextView) this.inflatedView.findViewById(R.id.day_title);
        this.valueView = (TextView) this.inflatedView.findViewById(R.id.text_value);
        this.subtitleView = (TextView) this.inflatedView.findViewById(R.id.day_subtitle);
        this.divider = this.inflatedView.findViewById(R.id.divider);
    }

    private View bindData(String title, String subtitle, String value, boolean isToday, boolean isLastRow) {
        this.titleView.setText(title);
        this.valueView.setText(value);
        this.subtitleView.setText(subtitle);
        if (isLastRow) {
            // INVISIBLE keeps the icon's space in the layout, whereas the subtitle below is
            // removed with GONE, so it takes no space.
            this.inflatedView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
            this.subtitleView.setVisibility(View.GONE);
        }

        return this.inflatedView;
    }

    public void updateData(String title, String subtitle) {
        this.titleView.setText(title);
        this.subtitleView.setText(subtitle);
    }
}
