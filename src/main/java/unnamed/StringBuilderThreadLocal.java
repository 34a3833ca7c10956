/*
 * Gives each thread its own StringBuilder, created the first time that thread calls get(). The
 * same builder is returned on later calls, and it keeps whatever content it already has.
 */
package unnamed;

final class StringBuilderThreadLocal extends ThreadLocal<StringBuilder> {
    @Override
    protected StringBuilder initialValue() {
        return newBuilder();
    }

    protected StringBuilder newBuilder() {
        return new StringBuilder();
    }
}
