package unnamed;

/**
 * Encode and decode byte arrays (typically from binary to 7-bit ASCII
 * encodings).
 */
abstract class Base64Buffer {
    /**
     * Output buffer
     */
    public byte[] data;
    /**
     * Number of bytes written to the output buffer
     */
    public int position;
}
