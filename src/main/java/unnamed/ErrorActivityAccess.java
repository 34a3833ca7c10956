package unnamed;

/**
 * Marks the ErrorActionClickListener constructor that ErrorActivity calls; no instance is made,
 * ErrorActivity passes null.
 */
public final class ErrorActivityAccess {

    private ErrorActivityAccess() {
    }
}
