package unnamed;

/**
 * Source of named loggers. This interface does not say whether one name maps to one shared
 * instance.
 */
public interface LoggerFactory {

    /**
     * Returns the {@link Logger logger} for the given name
     */
    public Logger getLogger(String name);

}
