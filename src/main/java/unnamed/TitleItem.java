/*
 * Title row holding one string, used for the recharge expiry line.
 */
package unnamed;

final class TitleItem extends RowItem {

  final RechargePlanAdapter adapter;
  String title;

  TitleItem(RechargePlanAdapter adapter, String title) {
    super(adapter, RowItem.VIEW_TYPE_TITLE);
    this.adapter = adapter;
    this.title = title;
  }
}
