/*
 * Empty-result row: the first string argument is stored as title and the second as message.
 */
package unnamed;

final class EmptyItem extends RowItem {

  final RechargePlanAdapter adapter;
  String title;
  String message;

  EmptyItem(RechargePlanAdapter adapter, String message, String subtitle) {
    super(adapter, RowItem.VIEW_TYPE_EMPTY);
    this.adapter = adapter;
    this.title = message;
    this.message = subtitle;
  }
}
