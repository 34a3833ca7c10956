/*
 * An input filter that rejects any inserted text containing a non-digit, used for the recharge
 * amount field.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

final class DigitsOnlyFilter implements InputFilter {

  final MissingRatePackDialog dialog;

  DigitsOnlyFilter(MissingRatePackDialog dialog) {

    this.dialog = dialog;
  }

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
      int dend) {
    // Returning an empty string drops the whole inserted chunk if any one character is not a
    // digit; returning null accepts the text unchanged, as InputFilter defines.
    for (int i = start; i < end; i++) {
      if (!Character.isDigit(source.charAt(i))) {
        return "";
      }
    }
    return null;
  }

}
