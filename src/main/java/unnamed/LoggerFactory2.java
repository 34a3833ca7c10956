package unnamed;

/**
 * Static entry point for named loggers; every name goes to the one factory of
 * {@link LoggerProvider}.
 */
public final class LoggerFactory2 {

    private LoggerFactory2() {}

    public static Logger getLogger(String name) {
        return LoggerProvider.getSingleton().getLoggerFactory().getLogger(name);
    }
}
