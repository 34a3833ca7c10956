package unnamed;

/*
 * pulse units in which a rate is charged, e.g. p/s i.e paise per second
 *
 */

public enum RatePulse
{
    PER_SEC("p/s", true),
    PER_TWO_SEC("p/2s", true),
    PER_THREE_SEC("p/3s", true),
    PER_FOUR_SEC("p/4s", true),
    PER_FIVE_SEC("p/5s", true),
    PER_MIN("p/m", false),
    PER_THREE_MIN("p/3m", false),
    PER_SMS("p/sms", false),
    PER_TEN_KB("p/10KB", false);
    
    public final String  value;
    /**
     * True for the five second-based pulses. RateManager groups records and chooses candidate
     * checks by this flag.
     */
    public final boolean secondPulse;
    
    RatePulse (String value, boolean formatInSec)
    {
        this.value = value;
        this.secondPulse = formatInSec;
    }
    
    /**
     * A partly used pulse counts in full, e.g. 61 s is 2 PER_MIN pulses.
     */
    public long toPulse (long duration)
    {
        return (long) Math.ceil (toDoublePulse (duration));
    }
    
    public double toDoublePulse (double duration)
    {
        switch (this)
        {
            case PER_TWO_SEC:
                return duration / 2D;
            case PER_THREE_SEC:
                return duration / 3D;
            case PER_FOUR_SEC:
                return duration / 4D;
            case PER_FIVE_SEC:
                return duration / 5D;
            case PER_MIN:
                return duration / 60D;
            case PER_THREE_MIN:
                return duration / 180D;
            case PER_TEN_KB:
                return UnitConverter.convertDataUnit (duration, DataUnit.BYTES, DataUnit.KB) / 10D;
            default:
                return duration;
        }
    }
    
    static RatePulse fromValue (String value)
    {
        for (RatePulse type: values ())
            if (type.value.equals (value)) return type;
        
        // Unknown labels give null.
        return null;
    }
}
