/*
 * Builds a per-tag bundle of utility and service components and offers assertion and bug-reporting
 * helpers that all route through AppLogger. Only the first get call runs muInit on the lifecycle
 * components; every call constructs a fresh bundle. During construction each component receives
 * the instance while the fields below its own are still null. The ui and ad fields are mutually
 * exclusive and depend on GApp's isAdrishya() flag.
 */
package unnamed;

import in.zalridor.bi.app.GApp;

public class MuEnvironment {

    /**
     * Sentinels for missing numbers; -Double.MAX_VALUE is the most negative finite double, not
     * negative infinity.
     */
    public static final double INVALID_DOUBLE = -Double.MAX_VALUE;
    public static final int INVALID_INT = Integer.MIN_VALUE;
    public static final long INVALID_LONG = Long.MIN_VALUE;
    /**
     * Process-wide flags that decide whether a new instance gets initComponents; they are set
     * around the first get call only.
     */
    private static boolean initDone = false, initInProgress = false;

    private String tag;

    public Logger log;
    public DateUtil date;
    public ArrayUtils array;
    public ClassUtils clazz;
    public CollectionUtils collection;
    public ExceptionUtil exception;
    public NumberUtil number;
    public ObjectUtil object;
    public StringUtils string;
    public FileUtil file;
    public CryptoUtils crypto;
    public IoUtil io;
    public DeviceInfo android;
    public UiUtils screen;
    public ModuleHost app;
    public TaskQueue todo;
    public EventBus2 eventBus;
    public SchedulerBridge asyncBus;
    public RequestSender beam;
    public UiManager ui;
    public AdManager ad;

    /**
     * Every call returns a new instance; the flags only decide whether its components get muInit.
     * A reentrant call made while the first instance is still initialising sees initInProgress and
     * skips init, which stops recursion.
     */
    public static MuEnvironment get(String tag) {

        if (initDone || initInProgress) return new MuEnvironment(tag);

        initInProgress = true;
        MuEnvironment utilMu = new MuEnvironment(tag);
        utilMu.initComponents();

        initInProgress = false;
        initDone = true;
        return utilMu;
    }

    /**
     * Fields are filled top to bottom, and each getDefault receives this, so a component sees the
     * fields assigned before it but later ones as null. log is created and preInit'ed first so the
     * debug line below can use it; the cast requires LoggerFactory2 to return an AppLogger.
     */
    private MuEnvironment(String tag) {

        this.tag = tag;
        GApp context = GApp.getContext();
        log = LoggerFactory2.getLogger(tag);
        ((AppLogger) log).preInit(this);

        log.debug("constructing MU components for {}", this.tag);

        this.date = DateUtil.getDefault(this);
        this.array = ArrayUtils.getDefault(this);
        this.clazz = ClassUtils.getDefault(this);
        this.collection = CollectionUtils.getDefault(this);
        this.exception = ExceptionUtil.getDefault(this);
        this.number = NumberUtil.getDefault(this);
        this.object = ObjectUtil.getDefault(this);
        this.string = StringUtils.getDefault(this);
        this.file = FileUtil.getDefault(this);
        this.crypto = CryptoUtils.getDefault(this);
        this.io = IoUtil.getDefault(this);
        this.android = DeviceInfo.getDefault(this);
        this.screen = UiUtils.getDefault(this);
        this.app = AppStateManager.getDefault(this, context.isAdrishya());
        this.todo = TaskHandler.getDefault(this);
        this.eventBus = EventBus.getDefault(this);
        this.asyncBus = AsyncBus.getDefault(this);
        this.beam = DefaultBeamSender.getDefault(this);

        // Exactly one of ui and ad is built, chosen by isAdrishya(); the other stays null.
        if (!context.isAdrishya()) this.ui = UiManager.getDefault(this);
        else this.ad = AdManager.getDefault(this);
    }

    /**
     * Runs muInit in this fixed order, skipping nulls, which covers whichever of ui or ad was not
     * built.
     */
    private void initComponents() {

        log.info("Initializing MU components for {}", tag);

        MuComponent[] comps = new MuComponent[] { app, todo, eventBus, asyncBus, ui , ad };

        for (MuComponent comp : comps)
            if (comp != null) comp.muInit();
    }

    /**
     * Does nothing when check holds; otherwise wraps msg in a ResponseBugException and hands it to
     * codeBug.
     */
    public void asserT(boolean check, String msg) {

        if (check) return;
        codeBug(new ResponseBugException(msg));
    }

    /**
     * Formats only on failure, so a passing check costs no formatting; check is known false when
     * delegating, so the delegate always reports.
     */
    public void asserT(boolean check, String msgPattern, Object... args) {

        if (check) return;
        FormattingTuple tuple = MessageFormatter.arrayFormat(msgPattern, args);
        asserT((check), tuple.getMessage());
    }

    public void codeBug(Throwable t) {

        this.codeBug(t, null);
    }

    /**
     * msg may be null, as codeBug(t) passes; all reporting goes through AppLogger.codeBug.
     */
    public void codeBug(Throwable t, String msg, Object... args) {

        ((AppLogger) log).codeBug(t, msg, args);
    }

    /**
     * The supporting pattern is formatted with its args only when non-null; dataDesc is passed on
     * as given.
     */
    public void dataBugWithSupportingData(String category, String dataDesc, String supportingDataPattern,
            Object... supportingDataArgs) {

        String data = null;
        if (supportingDataPattern != null) {
            FormattingTuple ft = MessageFormatter.arrayFormat(supportingDataPattern, supportingDataArgs);
            data = ft.getMessage();
        }

        ((AppLogger) log).dataBug(category, dataDesc, data);
    }

    /**
     * Unlike dataBugWithSupportingData, the formatted text becomes the description and the
     * supporting data is null.
     */
    public void dataBug(String category, String data, Object... args) {

        String text = null;

        if (data != null) {
            FormattingTuple ft = MessageFormatter.arrayFormat(data, args);
            text = ft.getMessage();
        }

        ((AppLogger) log).dataBug(category, text, null);
    }
}
