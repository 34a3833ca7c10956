package unnamed;

/**
 * Something held until a connection step is done, then released.
 */
interface Releasable {

    void release();
}
