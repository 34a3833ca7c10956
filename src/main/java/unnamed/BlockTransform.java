package unnamed;

/**
 * One step of the bitsliced cipher: it works on the words of the CipherState it was built with.
 */
interface BlockTransform {

    void transform(byte[] input, byte[] output);
}
