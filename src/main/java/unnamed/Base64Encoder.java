package unnamed;

/**
 * Writes bytes as Base64 text (RFC 4648) into {@link #data}, which the caller sizes beforehand.
 * Flags as CryptoUtils passes them: 1 drops the '=' padding, 2 writes one line with no line
 * breaks, 4 ends lines with CR LF, 8 uses the URL-safe alphabet ('-' and '_').
 */
final class Base64Encoder extends Base64Buffer {

    private static final byte[] STANDARD =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] URL_SAFE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

    /**
     * Groups of four characters per line: 19 groups are 76 characters, made from 57 input bytes.
     */
    private static final int GROUPS_PER_LINE = 19;

    final boolean doPadding;
    final boolean breakLines;
    final boolean useCrlf;
    private final byte[] alphabet;

    Base64Encoder(int flags, byte[] output) {
        this.data = output;
        this.doPadding = (flags & 1) == 0;
        this.breakLines = (flags & 2) == 0;
        this.useCrlf = (flags & 4) != 0;
        this.alphabet = (flags & 8) == 0 ? STANDARD : URL_SAFE;
    }

    /**
     * Encodes len bytes of input from offset, the whole input in one call (finish is true when it
     * ends there, as in CryptoUtils). With line breaks on, a break follows every full line and the
     * last, partial one.
     */
    boolean process(byte[] input, int offset, int len, boolean finish) {
        int out = position;
        int end = offset + len;
        int groups = 0;
        int i = offset;

        for (; i + 3 <= end; i += 3) {
            int v = ((input[i] & 0xff) << 16) | ((input[i + 1] & 0xff) << 8) | (input[i + 2] & 0xff);
            data[out++] = alphabet[(v >> 18) & 0x3f];
            data[out++] = alphabet[(v >> 12) & 0x3f];
            data[out++] = alphabet[(v >> 6) & 0x3f];
            data[out++] = alphabet[v & 0x3f];

            if (breakLines && ++groups == GROUPS_PER_LINE) {
                out = newLine(out);
                groups = 0;
            }
        }

        int rest = end - i;
        if (rest > 0) {
            int v = (input[i] & 0xff) << 16;
            if (rest == 2) v |= (input[i + 1] & 0xff) << 8;

            data[out++] = alphabet[(v >> 18) & 0x3f];
            data[out++] = alphabet[(v >> 12) & 0x3f];
            if (rest == 2) data[out++] = alphabet[(v >> 6) & 0x3f];
            if (doPadding) {
                data[out++] = '=';
                if (rest == 1) data[out++] = '=';
            }
            groups++;
        }

        if (breakLines && groups > 0) {
            out = newLine(out);
        }

        position = out;
        return true;
    }

    private int newLine(int out) {
        if (useCrlf) data[out++] = '\r';
        data[out++] = '\n';
        return out;
    }
}
