/*
 * Collects the fields of a VaadukaEvent through chained setters and constructs it in build, which
 * derives the contact type and the monetary flag itself rather than taking them from the caller.
 * setBase has to be called before setAccount, because setAccount reads the stored serial to look
 * up the contact type, and build reads serial and vaadukaType as well.
 */
package unnamed;

final class DeductionBuilder {

    private String  serial;
    private long    eventTs;
    private boolean incoming;
    private VaadukaType vaadukaType;
    private ServiceType subType;
    
    private long number;
    private String accountKey;
    private CallSmsType contactType;
    private boolean isIncoming;

    private boolean monetary;

    private int totalCount;
    private int durationBest;
    private int durationWorst;
    
    public DeductionBuilder() {}
    
    public DeductionBuilder setBase(String serial, long eventTs, boolean incoming, VaadukaType vaadukaType, ServiceType serviceType) {
        this.serial = serial;
        this.eventTs = eventTs;
        this.incoming = incoming;
        this.vaadukaType = vaadukaType;
        this.subType = serviceType;
        
        return this;
    }
    
    public DeductionBuilder setAccount(long number, String accountKey, boolean isIncoming) {
        this.number = number;
        this.accountKey = accountKey;
        this.isIncoming = isIncoming;
        
        // Reads the serial stored by setBase, so calling setAccount first looks up the type with a
        // null serial.
        this.contactType = CallSmsType.getType(serial, accountKey);
        
        return this;
    }

    public DeductionBuilder setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        
        return this;
    }
    
    public DeductionBuilder setDuration(int durationBest, int durationWorst) {
        this.durationBest = durationBest;
        this.durationWorst = durationWorst;
        
        return this;
    }
    
    public VaadukaEvent build() {
        // Only USAGE events on a SIM that SimManager reports as roaming are monetary; this is
        // recomputed on every build call, so it reflects roaming at build time rather than when
        // setBase ran.
        this.monetary = (vaadukaType == VaadukaType.USAGE) && SimManager.getInstance().isRoaming(serial);
        
        return new VaadukaEvent(serial, eventTs, incoming, vaadukaType, subType, number, accountKey, contactType, isIncoming, monetary, totalCount, durationBest, durationWorst);
    }
}
