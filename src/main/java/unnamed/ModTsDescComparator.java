package unnamed;

import java.util.Comparator;

final class ModTsDescComparator implements Comparator
{
    final RateBucket bkt;
    
    ModTsDescComparator (RateBucket bkt)
    {
        this.bkt = bkt;
    }
    
    @Override
    public int compare (Object obj1, Object obj2)
    {
        RateRecord rateRecord1 = (RateRecord) obj1;
        RateRecord rateRecord2 = (RateRecord) obj2;
        return compareEntries (rateRecord1, rateRecord2);
        
    }
    
    /*
     * if record1 < record2 then return 1,
     * so that records in bucket are sorted in descending order
     */
    public int compareEntries (RateRecord record1, RateRecord record2)
    {
        // Newer modTs sorts first. Long.compare also avoids the overflow a subtraction of two
        // timestamps could hit.
        return Long.compare (record2.getModTs (), record1.getModTs ());
    }
}
