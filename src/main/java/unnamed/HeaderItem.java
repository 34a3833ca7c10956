/*
 * Header row with a text line and a detail line; every header RechargePlanAdapter builds passes
 * null as the detail.
 */
package unnamed;

final class HeaderItem extends RowItem {

  final RechargePlanAdapter adapter;
  String text;
  String detail;

  HeaderItem(RechargePlanAdapter adapter, String text, String subtitle) {
    super(adapter, RowItem.VIEW_TYPE_HEADER);
    this.adapter = adapter;
    this.text = text;
    this.detail = subtitle;
  }
}
