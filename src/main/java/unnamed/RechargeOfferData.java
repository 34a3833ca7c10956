package unnamed;

/**
 * One recharge offer as a row of the off_rech_item layout shows it: its description as the title, its image, and
 * the coupon code and terms link, either of which may be null.
 */
public class RechargeOfferData {

  private final String title;
  private final String image;
  private final String couponCode;
  private final String tncUrl;

  public RechargeOfferData(String title, String image, String couponCode, String tncUrl) {
    this.title = title;
    this.image = image;
    this.couponCode = couponCode;
    this.tncUrl = tncUrl;
  }

  public String getTitle() {
    return title;
  }

  public String getCouponCode() {
    return couponCode;
  }

  public String getTncUrl() {
    return tncUrl;
  }
}
