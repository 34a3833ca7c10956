/*
 * Binds a header row into the info layout, rendering the title through fromHtml and showing the
 * subtitle only when it has text.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

final class InfoViewHolder extends RecyclerView.ViewHolder {

  final RechargePlanAdapter adapter;
  private final TextView titleView;
  private final TextView subtitleView;

  InfoViewHolder(RechargePlanAdapter adapter, View itemView) {
    super(itemView);

    this.adapter = adapter;

    titleView = (TextView) itemView.findViewById(R.id.infoTitleView);
    subtitleView = (TextView) itemView.findViewById(R.id.subtitleView);
  }

  void bindInfo(String title, String subtitle) {

    // The title is converted by fromHtml and set as a spannable buffer rather than as plain text.
    this.titleView.setText(RechargePlanAdapter.log.screen.fromHtml(title), TextView.BufferType.SPANNABLE);

    // A blank subtitle collapses the view with GONE, so it takes no space in the row.
    if (RechargePlanAdapter.log.string.isNotBlank(subtitle)) {
      this.subtitleView.setVisibility(View.VISIBLE);
      this.subtitleView.setText(subtitle);
    } else {
      this.subtitleView.setVisibility(View.GONE);
    }
  }
}
