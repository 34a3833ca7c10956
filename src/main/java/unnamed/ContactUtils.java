/*
 * Maps call and SMS categories, and per-pulse rates, to display strings taken from the shared
 * toolkit's string resources. getContactScope chooses a scope label, and getUiRate formats a rate
 * given in cents as paise or rupees inside the format string for its pulse.
 */
package unnamed;

import java.util.Locale;

public final class ContactUtils {

    private static final MuEnvironment toolkit = MuEnvironment.get("ContactUtils");

    /**
     * forWhatsapp takes priority over the category. Without it, the switch needs a non-null
     * callSmsType.
     */
    public static String getContactScope(final CallSmsType callSmsType, final boolean forWhatsapp) {
        int contactScopeResource;

        if (forWhatsapp) {

            contactScopeResource = R.string.mNumberValue;

        } else {
            switch (callSmsType) {
                case OFF_NET_LOCAL:
                case FIXED_LINE_LOCAL:
                case IN_NET_LOCAL:
                    contactScopeResource = R.string.localCallValue;
                    break;

                case OFF_NET_NATIONAL:
                case FIXED_LINE_NATIONAL:
                case IN_NET_NATIONAL:
                    contactScopeResource = R.string.nationalValue;
                    break;

                case INTERNATIONAL:
                    contactScopeResource = R.string.internationalValue;
                    break;

                case PROMOTION:
                    contactScopeResource = R.string.surveysValue;
                    break;

                case SPECIAL:
                    contactScopeResource = R.string.specialCallValue;
                    break;

                case TOLL_FREE:
                    contactScopeResource = R.string.tollFreeCallValue;
                    break;

                default:
                    contactScopeResource = R.string.others;
                    break;
            }
        }

        return toolkit.screen.getString(contactScopeResource);
    }

    /**
     * centRate is in cents. For per-10KB, per-minute and per-SMS pulses, values under 100 stay in
     * paise and anything higher is divided by 100; exactly 1 rupee uses the singular string. So
     * 150 per minute shows as 1.5 with rs_min. Per-second pulses always keep the raw value.
     */
    public static String getUiRate(final double centRate, final RatePulse pulse) {
        double rate;
        int pulseFormatter;

        // A null pulse or the -Double.MAX_VALUE sentinel shows the offNetLongString text instead
        // of a rate.
        if (pulse == null || centRate == -Double.MAX_VALUE) {
            return toolkit.screen.getString(R.string.offNetLongString);
        }

        switch (pulse) {
            case PER_TEN_KB:
                if (centRate < 100) {
                    rate = centRate;
                    pulseFormatter = R.string.paise_10KB;
                } else {
                    rate = centRate / 100;
                    pulseFormatter = rate == 1 ? R.string.ruppee_10KB : R.string.rs_10KB;
                }
                break;

            case PER_MIN:
                if (centRate < 100) {
                    rate = centRate;
                    pulseFormatter = R.string.paise_min;
                } else {
                    rate = centRate / 100;
                    pulseFormatter = rate == 1 ? R.string.rupee_per_min : R.string.rs_min;
                }
                break;

            case PER_SMS:
                if (centRate < 100) {
                    rate = centRate;
                    pulseFormatter = R.string.paise_sms;
                } else {
                    rate = centRate / 100;
                    pulseFormatter = rate == 1 ? R.string.rupee_per_sms : R.string.rs_sms;
                }
                break;

            case PER_SEC:
                rate = centRate;
                pulseFormatter = R.string.rs_sec;
                break;

            case PER_TWO_SEC:
                rate = centRate;
                pulseFormatter = R.string.rs_two_secs;
                break;

            case PER_THREE_SEC:
                rate = centRate;
                pulseFormatter = R.string.rs_three_secs;
                break;

            default:
                return "";
        }

        final String str = toolkit.screen.getString(pulseFormatter);

        // Locale.ENGLISH keeps a dot as the decimal separator. A fractional rate is rounded to two
        // places, so 1.256 becomes 1.26.
        if(rate == (int)rate) {
            // Show 2.0 as 2
            return String.format(Locale.ENGLISH, str, String.format("%d", (int)rate));
        } else {
            // Show upto 2 decimal places if the fraction does not total up to a whole number
            final double rt = Math.round(rate * 100.0) / 100.0;
            return String.format(Locale.ENGLISH, str, String.format("%s", rt));
        }
    }
}
