package unnamed;

import java.io.Serializable;

/**
 * Base of the named loggers: holds the name that the subclass sets.
 */
public abstract class LoggerBase implements Serializable {

    private static final long serialVersionUID = 7535258609338176893L;

    protected String name;

    public String getName() {
        return name;
    }
}
