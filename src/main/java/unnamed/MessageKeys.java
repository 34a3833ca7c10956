/*
 * Field-name keys for message data. The strings are the wire names, so changing one breaks any
 * peer that still uses the old text.
 */
package unnamed;

public interface MessageKeys {

    public static final String ChunkNo = "chunkNo";
    public static final String TotalSize = "totalSize";
    public static final String NoOfChunks = "noOfChunks";
    public static final String OffSet = "offSet";
    public static final String ByteArray = "byteArray";
    public static final String TransactionId = "transactionId";
    public static final String InnerWhat = "innerWhat";
}
