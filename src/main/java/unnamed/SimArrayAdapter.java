/*
 * Adapter for a SIM chooser. The closed view always shows the fixed title and subtitle given to
 * the constructor. Drop-down rows show one SIM per item, followed by an extra final row for the
 * normal dialer. getCount adds one for that extra row, and bindRow tells the two kinds apart by
 * position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;

import java.util.List;

public final class SimArrayAdapter extends ArrayAdapter {

  public static final MuEnvironment __ = MuEnvironment.get("MuArrayAdapter");
  private List items;
  private Context context;
  private int layoutId;
  private String title;
  private String subtitle;

  public SimArrayAdapter(Context context, int layoutId, List list, String title, String subtitle) {
    // The base adapter gets no list; the count and rows come from items through the overrides
    // below.
    super(context, layoutId);
    this.context = context;
    this.layoutId = layoutId;
    items = list;
    this.title = title;
    this.subtitle = subtitle;
  }

  @Override
  public int getCount() {
    return items.size() + 1;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return getRowView(position, convertView, parent);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View view = convertView;
    // A recycled convertView is reused and only its texts are reset.
    boolean isInflated = view != null;
    if (!isInflated) {
      LayoutInflater inflater = (LayoutInflater) this.context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.mu_row_sim_selector, parent, false);
    }

    __.screen.setText(view, R.id.nameTxt, title);
    __.screen.setText(view, R.id.subtitleTxt, subtitle);
    return view;
  }

  private View getRowView(int position, View convertView, ViewGroup parent) {

    View view = convertView;
    boolean isInflated = view != null;
    if (!isInflated) {
      LayoutInflater inflater = (LayoutInflater) this.context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(layoutId, parent, false);
    }

    TextView nameTV = (TextView) view.findViewById(R.id.rowSimTitleTV);
    TextView subtitleTV = (TextView) view.findViewById(R.id.rowSimSubtitleTV);
    bindRow(nameTV, subtitleTV, position);
    return view;
  }

  private void bindRow(TextView nameTV, TextView subtitleTV, int position) {

    String title;
    String subtitle;

    // With two SIMs the count is 3, so positions 0 and 1 are SIM rows and position 2 is the dialer
    // row.
    if (position == (getCount() - 1)) {
      title = __.screen.getString(R.string.normal_dialer);
      subtitle = "";
      // Rows are recycled, so the subtitle is hidden here and made visible again for SIM rows.
      subtitleTV.setVisibility(View.GONE);
    } else {
      // Each item must be a Json with serial and circle; the serial is mapped to a display title.
      Json simJson = (Json) items.get(position);
      String serial = simJson.getString("serial");
      title = __.screen.getSimTitleForSerial(serial);
      subtitle = simJson.getString("circle");
      subtitleTV.setVisibility(View.VISIBLE);
    }

    nameTV.setText(title);
    subtitleTV.setText(subtitle);
  }
}
