/*
 * Pairs an object with a count that starts at one and rises by increment. Equality needs the same
 * reference class and count, then compares StringBuilder contents, Number values or, for any other
 * type, identity.
 */
package unnamed;

final class ReferenceCounter {

    private final static MuEnvironment logger = MuEnvironment.get("UDateBase.Token");

    private final Object reference;
    private int count;

    /**
     * Matches by identity (==), not equals, so an equal but distinct object is not found.
     */
    static boolean containsReference(ReferenceCounter[] array, Object reference) {
        for (ReferenceCounter ctr : array) {
            if (ctr.getReference() == reference)
                return true;
        }
        return false;
    }

    ReferenceCounter(Object reference) {
        this.reference = reference;
        this.count = 1;
    }

    void increment() {
        ++count;
    }

    int getCount() {
        return count;
    }

    Object getReference() {
        return reference;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ReferenceCounter) {

            ReferenceCounter otherCounter = (ReferenceCounter) other;

            if (reference.getClass() != otherCounter.reference.getClass())
                return false;

            if (count != otherCounter.count)
                return false;

            // Builders are compared by content because StringBuilder keeps identity equals; two
            // builders both holding "ab" with count 2 are equal.
            if (reference instanceof StringBuilder)
                return reference.toString().equals(otherCounter.reference.toString());

            else if (reference instanceof Number)
                return reference.equals(otherCounter.reference);

            else if (reference == otherCounter.reference)
                return true;

        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing a builder by its text keeps hashCode consistent with the content-based equals
        // above.
        return reference instanceof StringBuilder ? reference.toString().hashCode() : reference.hashCode();
    }

    @Override
    public String toString() {
        // Passes the reference's text and the count to the environment's string helper.
        return logger.string.repeat(reference.toString(), count);
    }
}
