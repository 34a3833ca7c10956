/*
 * Singleton that exposes one AppLoggerFactory instance, plus that factory's class name and a
 * requested API version string, to callers.
 */
package unnamed;

public final class LoggerProvider {
	
	public static final LoggerProvider getSingleton() {
		return INSTANCE;
	}
	
	public static String REQUESTED_API_VERSION = "1.6.99";
	
	private static final LoggerProvider INSTANCE = new LoggerProvider();
	private final LoggerFactory loggerFactory = new AppLoggerFactory();
	
	private LoggerProvider() {}
	
	public LoggerFactory getLoggerFactory() {
		return loggerFactory;
	}
	
	public String getLoggerFactoryClassStr() {
		
		return AppLoggerFactory.class.getName();
	}
}
