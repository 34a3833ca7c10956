package unnamed;

import java.util.Arrays;

/**
 * Reads Base64 text (RFC 4648) into {@link #data}, which must hold at least three bytes for every
 * four characters; {@link #position} ends as the number of bytes written. Line breaks and spaces
 * are skipped, the '=' padding may be left out, and flag 8 reads the URL-safe alphabet ('-' and
 * '_') instead of '+' and '/'.
 */
final class Base64Decoder extends Base64Buffer {

    private static final int SKIP = -1;
    private static final int PAD = -2;
    private static final int BAD = -3;

    private final int[] values = new int[256];

    Base64Decoder(int flags, byte[] output) {
        this.data = output;

        Arrays.fill(values, BAD);
        String alphabet = (flags & 8) == 0
                ? "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        for (int i = 0; i < alphabet.length(); i++) {
            values[alphabet.charAt(i)] = i;
        }
        values['\n'] = SKIP;
        values['\r'] = SKIP;
        values[' '] = SKIP;
        values['\t'] = SKIP;
        values['='] = PAD;
    }

    /**
     * Decodes len characters of input from offset, the whole text in one call (finish is true when
     * it ends there, as in CryptoUtils). Returns false for a character outside the alphabet, text
     * after the padding, or a last group of a single character.
     */
    boolean process(byte[] input, int offset, int len, boolean finish) {
        int out = position;
        int bits = 0;
        int count = 0;
        boolean padded = false;

        for (int i = offset; i < offset + len; i++) {
            int v = values[input[i] & 0xff];
            if (v == SKIP) continue;
            if (v == PAD) {
                padded = true;
                continue;
            }
            if (v == BAD || padded) return false;

            bits = (bits << 6) | v;
            if (++count == 4) {
                data[out++] = (byte) (bits >> 16);
                data[out++] = (byte) (bits >> 8);
                data[out++] = (byte) bits;
                bits = 0;
                count = 0;
            }
        }

        if (count == 1) return false;
        if (count == 2) {
            data[out++] = (byte) (bits >> 4);
        } else if (count == 3) {
            data[out++] = (byte) (bits >> 10);
            data[out++] = (byte) (bits >> 2);
        }

        position = out;
        return true;
    }
}
