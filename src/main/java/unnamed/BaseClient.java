package unnamed;

/**
 * Any client of a Play services API that calls run on.
 */
interface BaseClient {
}
