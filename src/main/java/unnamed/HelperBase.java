package unnamed;

/**
 * Base of the environment's helpers: each keeps the environment that built it as {@code __}.
 */
public abstract class HelperBase {

    protected final MuEnvironment __;

    protected HelperBase(MuEnvironment env) {
        this.__ = env;
    }
}
