/*
 * Orders PartnerState objects so installed partners sort before all others, breaking ties in
 * either group by comparing their vendor fields.
 */
package unnamed;

import java.util.Comparator;

final class PartnerComparator implements Comparator {

  final RechargeManager owner;

  PartnerComparator(RechargeManager rechargeManager) {
    owner = rechargeManager;
  }

  @Override public int compare(Object ps1, Object ps2) {
    return compareByInstalled((PartnerState) ps1, (PartnerState) ps2);
  }

  /**
   * Any status other than INSTALLED counts the same, so a NEED_UPDATE partner and a NOT_INSTALLED
   * one are ordered only by vendor.
   */
  public int compareByInstalled(PartnerState ps1, PartnerState ps2) {

    if (ps1.status == InstallState.INSTALLED && ps2.status != InstallState.INSTALLED)
      return -1;

    if (ps1.status != InstallState.INSTALLED && ps2.status == InstallState.INSTALLED)
      return 1;

    return ps1.vendor.compareTo(ps2.vendor);
  }
}
