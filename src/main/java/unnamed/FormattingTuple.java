package unnamed;

/**
 * The result of {@link MessageFormatter}: the message with its "{}" anchors filled in.
 */
public final class FormattingTuple {

    private final String message;

    public FormattingTuple(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
