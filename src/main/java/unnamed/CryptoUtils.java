package unnamed;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils extends HelperBase {
    private static CryptoUtils instance;

    public static CryptoUtils getDefault(MuEnvironment helpers) {

        if (instance == null)
            instance = new CryptoUtils(helpers);

        return instance;
    }

    private CryptoUtils(MuEnvironment helpers) {
        super(helpers);
    }

    public byte[] generateKey() {
        return generateKey(__.number.getRandomInt(256, 1024));
    }

    public byte[] generateKey(int size) {

        byte[] key = new byte[size];

        SecureRandom rand = new SecureRandom();
        rand.nextBytes(key);

        return key;
    }

    /**
     * Compress data bytes using GZIP
     *
     * @param in input array
     * @return compressed bytes
     */
    public byte[] compressGZIP(byte[] in) {

        GZIPOutputStream gzip = null;
        ByteArrayOutputStream baos = null;

        try {

            long start = __.date.getTime();

            baos = new ByteArrayOutputStream(in.length);
            gzip = new GZIPOutputStream(baos);
            gzip.write(in);
            __.file.closeQuietly(gzip);
            byte[] out = baos.toByteArray();
            __.file.closeQuietly(baos);

            __.log.debug("compressGZIP success timeMs:{} in:{} out:{}",
                    __.date.getTime() - start,
                    in.length, out.length);

            return out;

        } catch (IOException e) {
            __.file.closeQuietly(gzip);
            __.file.closeQuietly(baos);
            throw new MuException(e);
        }
    }

    /**
     * Expand gzip compressed data bytes
     *
     * @param in input array
     * @return expanded bytes
     */
    public byte[] expandGZIP(byte[] in) {

        ByteArrayInputStream bais = null;
        GZIPInputStream gzip = null;
        ByteArrayOutputStream baos = null;
        try {
            long start = __.date.getTime();

            bais = new ByteArrayInputStream(in);
            gzip = new GZIPInputStream(bais);
            baos = null;

            final int size = 10000;
            byte[] buffer = new byte[size];
            baos = new ByteArrayOutputStream();

            int amt_read;
            while ((amt_read = gzip.read(buffer)) > 0)
                baos.write(buffer, 0, amt_read);

            __.file.closeQuietly(gzip);
            __.file.closeQuietly(bais);

            byte[] out = baos.toByteArray();
            __.file.closeQuietly(baos);

            __.log.debug("expandGZIP success timeMs:{} in:{} out:{}",
                    __.date.getTime() - start,
                    in.length, out.length);

            return out;

        } catch (IOException ioe) {

            __.file.closeQuietly(gzip);
            __.file.closeQuietly(bais);
            __.file.closeQuietly(baos);
            throw new MuException(ioe);
        }
    }

    /**
     * Convert byte array to hex string.
     *
     * @param bytes The bytes to convert.
     * @return Returns a completely uppercase hex string corresponding to
     * the given bytes.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public String bytesToHexString(byte... bytes) {
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int val = bytes[i] & 0xff;
            result[i * 2] = HEX_DIGITS[val >>> 4];
            result[i * 2 + 1] = HEX_DIGITS[val & 0x0F];
        }
        return new String(result);
    }

    public byte[] hexStringToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Decode Base64 byte array
     *
     * @param bytes bytes to decode
     * @return decoded bytes
     */
    public byte[] decodeBase64(byte[] bytes) {

        // flags 2: no line wrapping
        return decodeBytes(bytes, 0, bytes.length,
                2);
    }

    /**
     * Encode byte array as Base64
     *
     * @param bytes bytes to encode
     * @return encoded bytes
     */
    public byte[] encodeBase64(byte[] bytes) {

        // flags 2: no line wrapping
        return encodeBytes(bytes,
                0, bytes.length,
                2);
    }

    /**
     * Calculate MD5 digest of given byte array
     *
     * @param bytes bytes to calculate the digest for
     * @return digest byte array
     */
    public byte[] toMD5(byte[] bytes) {

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(bytes);

        } catch (NoSuchAlgorithmException e) {
            throw new MuException(e);
        }
    }

    /**
     * Encrypt a byte array with a key using AES/ECB/PKCS5Padding
     *
     * @param bytes bytes to encrypt
     * @param key   encryption key
     * @return encrypted data
     */
    @SuppressLint("GetInstance")
    public byte[] encrypt(String reason, byte[] key, byte[] bytes) {

        if (bytes.length == 0) return bytes;

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/ECB/PKCS5Padding");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(bytes);

        } catch (Exception e) {
            // Key and data are not reported, only their sizes
            __.dataBug("ENCRYPTION_ERROR_" + reason, "keyLength:{} dataLength:{}", key == null ? -1 : key.length, bytes.length);
            throw new MuException(e);
        }
    }

    /**
     * Decrypt a byte array with a key using AES/ECB/PKCS5Padding
     *
     * @param bytes bytes to decrypt
     * @param key   encryption key
     * @return decrypted data
     */
    @SuppressLint("GetInstance")
    public byte[] decrypt(String reason, byte[] key, byte[] bytes) {

        if (bytes.length == 0) return bytes;

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/ECB/PKCS5Padding");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(bytes);

        } catch (Exception e) {
            // Key and data are not reported, only their sizes
            __.dataBug("DECRYPTION_ERROR_" + reason, "keyLength:{} dataLength:{}", key == null ? -1 : key.length, bytes.length);
            throw new MuException(e);
        }
    }

    private byte[] decodeBytes(byte[] input, int offset, int len, int flags) {
        Base64Decoder decoder = new Base64Decoder(flags, new byte[len * 3 / 4]);
        if (!decoder.process(input, offset, len, true)) {
            throw new IllegalArgumentException("bad base-64");
        }
        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.position == decoder.data.length) {
            return decoder.data;
        }
        // Need to shorten the array, so allocate a new one of the
        // right size and copy.
        byte[] temp = new byte[decoder.position];
        System.arraycopy(decoder.data, 0, temp, 0, decoder.position);
        return temp;
    }

    private static byte[] encodeBytes(byte[] input, int offset, int len,
                                      int flags) {
        Base64Encoder encoder = new Base64Encoder(flags, null);

        // Compute the exact length of the array we will produce.
        int outLen = (len / 3) * 4;

        if (encoder.doPadding) {
            // A partial triplet is padded to a full group of four.
            if (len % 3 > 0) {
                outLen += 4;
            }
        } else {
            // Not padding, so we may have to store 1 or 2 extra bytes.
            switch (len % 3) {
                case 1:
                    outLen += 2;
                    break;
                case 2:
                    outLen += 3;
                    break;
            }
        }

        if (encoder.breakLines && len > 0) {
            // Output is line-wrapped (57 input bytes per line): add a
            // linebreak per line, plus one at the end.
            int nLines = (len - 1) / 57 + 1;
            outLen += nLines * (encoder.useCrlf ? 2 : 1);
        }

        encoder.data = new byte[outLen];
        encoder.process(input, offset, len, true);
        return encoder.data;
    }
}
