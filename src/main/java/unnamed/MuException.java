/*
 * A final ResponseBugException subtype whose four constructors pass their arguments straight to
 * the superclass.
 */
package unnamed;

public final class MuException extends ResponseBugException {

    private static final long serialVersionUID = 1L;

    public MuException() {
        super();
    }

    public MuException(String messageId) {
        super(messageId);
    }

    public MuException(Throwable cause) {
        super(cause);
    }

    public MuException(String messageId, Throwable cause) {
        super(messageId, cause);
    }
}
