/*
 * Negative-button listener for the expiry date picker; its empty body leaves the stored expiry
 * unchanged.
 */
package unnamed;

import android.content.DialogInterface;

final class ExpiryDateCancelListener implements DialogInterface.OnClickListener {
  final ExpiryDatePickerClick owner;


  ExpiryDateCancelListener(final ExpiryDatePickerClick owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
  }
}
