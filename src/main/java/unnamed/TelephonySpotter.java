/*
 * Picks the telephony accessor used for per-SIM queries and hands it to TelephonyMethodsProvider,
 * or falls back to MainTelephony when none is usable. The lazily created singleton's init first
 * takes a builder saved in settings; failing that, it probes class names, then service names, from
 * DoorsConfig. For each candidate it binds a per-slot accessor step, reads device ids for two
 * slots, and when they differ, classifies the interface by which configured methods it exposes.
 * Probing mutates shared fields (slotIds, interfaceMode, deviceIdSuffix, useSpecialId, multiSim)
 * that later steps read, so configSlots and bindMethods must run before the scan of each
 * candidate.
 */
package unnamed;

import android.os.Build;
import android.os.SystemClock;

import in.zalridor.mu.ds.Json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class TelephonySpotter {
    private static final MuEnvironment logger = MuEnvironment.get("TelephonySpotter");
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TelephonySpotter instance;

    /**
     * Set true from a saved state, from a multiSimEnabled method, or when two different device ids
     * are read; isMultiSim returns it and init clears it when falling back.
     */
    private boolean multiSim;
    /**
     * Holds the saved-state builder or a candidate classified as kind 1.
     */
    private ReflectChainBuilder mainBuilder;
    /**
     * Written by bindMethods: "indeInterface" when a slot-taking accessor was bound,
     * "dualInterface" when only the no-argument one exists; classifyInterface reads it.
     */
    private String interfaceMode;
    /**
     * Tail of the device-id getter's name after the configured prefix, or null when the name is
     * exactly the prefix.
     */
    private String deviceIdSuffix;

    /**
     * First kind-2 candidate found, kept with the suffix and mode that were current when it was
     * classified.
     */
    private ReflectChainBuilder dataBuilder;
    private String dataBuilderSuffix;
    private String dataBuilderMode;
    /**
     * Kind-3 fallback, recorded only while no kind-2 candidate is held.
     */
    private ReflectChainBuilder fullBuilder;
    private String fullBuilderSuffix;
    private String fullBuilderMode;

    /**
     * Set only in bindMethods when a method taking the SimCardID class is bound; nothing in this
     * class sets it back to false.
     */
    boolean useSpecialId;
    /**
     * Values passed as slotId for the first and second SIM; configSlots rewrites them for each
     * candidate.
     */
    private int[] slotIds = new int[]{0, 1};

    static TelephonySpotter getInstance() {
        if (TelephonySpotter.instance == null) {
            TelephonySpotter.instance = new TelephonySpotter();
        }

        return TelephonySpotter.instance;
    }

    /**
     * The three builders are used in order mainBuilder, dataBuilder, fullBuilder; only if all are
     * null does MainTelephony take over.
     */
    void init() {
        logger.log.trace("TeleSpotter initStarted");
        TelephonyState state = SimManager2.getInstance().settings.getTelephonyState();
        if (state != null) {
            this.multiSim = true;
            this.mainBuilder = state.getTelephonyBuilder();
            // A saved state skips probing entirely and goes straight to the provider.
            TelephonyMethodsProvider.getInstance().init(state, logger.app.getContext());
            logger.log.trace("found deepTelephony manager from ADevice.");
        } else {
            //  Logic to find the builder by trial and error
            try {
                // May leave mainBuilder null while dataBuilder or fullBuilder still holds a
                // fallback recorded by selectInterface.
                this.findBuilder();
                logger.log.trace("found deepTelephony manager from BruteForce.");
                if (this.mainBuilder != null) {
                    this.multiSim = true;
                    TelephonyMethodsProvider.getInstance().setup(logger.app.getContext(), this.mainBuilder, this.interfaceMode, this.deviceIdSuffix);
                } else if (this.dataBuilder != null) {
                    this.multiSim = true;
                    logger.log.trace("OPT_DATA_INTERFACE_FOUND");
                    TelephonyMethodsProvider.getInstance().setup(logger.app.getContext(), this.dataBuilder, this.dataBuilderMode, this.dataBuilderSuffix);
                } else if (this.fullBuilder != null) {
                    this.multiSim = true;
                    logger.log.trace("FULL_INTERFACE_WITHOUT_DATA_FOUND");
                    TelephonyMethodsProvider.getInstance().setup(logger.app.getContext(), this.fullBuilder, this.fullBuilderMode, this.fullBuilderSuffix);
                } else {

                    // Reports only after the device has been up more than 1 * 3600 * 1000 =
                    // 3,600,000 ms, that is one hour.
                    if (this.multiSim && SystemClock.elapsedRealtime() > 1 * 3600 * 1000) {
                        logger.dataBug("DUAL_INTERFACE_NOT_FOUND", "brand:{}, model:{}, os:{}", Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
                    }

                    // multiSim can be true here because scanDeviceIds saw two ids or a
                    // multiSimEnabled flag, even though no interface passed classification.
                    if (this.multiSim) {
                        logger.log.info("hasTwo slots " + this.multiSim + " going to mainTelephony");
                        this.multiSim = false;
                        MainTelephony.getInstance().init(logger.app.getContext(), true, false);
                    } else {
                        MainTelephony.getInstance().init(logger.app.getContext(), false, false);
                    }
                }
            } catch (Exception ex) {
                // Reports the crash unless the message is non-blank and contains "falling back"; a
                // null or blank message is always reported.
                if (!logger.string.isNotBlank(ex.getMessage()) || !logger.string.contains(ex.getMessage(), "falling back")) {
                    logger.codeBug(ex, "FOUND_CRASH_IN_TELE_METHOD_PROVIDER brand:{}, model:{}, os:{}", Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
                }

                this.multiSim = false;
                // The third argument is true only on this exception path.
                MainTelephony.getInstance().init(logger.app.getContext(), false, true);
            }

        }
    }

    boolean isMultiSim() {
        return this.multiSim;
    }

    /**
     * Service names are tried only when no class name yielded a kind-1 builder; fallbacks recorded
     * during class probing stay set during service probing.
     */
    private void findBuilder() {
        DoorsConfig doorsConfig = DoorsConfig.getInstance();
        List names = doorsConfig.getTelephonyClasses();
        logger.log.trace("Trying init with classNames:" + logger.collection.toString(names));
        this.mainBuilder = this.findByClassName(names);
        if (this.mainBuilder == null) {
            names = doorsConfig.getTelephonyServices();
            logger.log.trace("Trying init with serviceNames:" + logger.collection.toString(names));
            this.mainBuilder = this.findByServiceName(names);
        }

    }

    /**
     * Returns the first kind-1 builder, or null once every name is tried.
     */
    private ReflectChainBuilder findByClassName(List classNames) {
        Iterator iterator = classNames.iterator();

        while (iterator.hasNext()) {
            String className = (String) iterator.next();
            // Slot ids are reset before each class is tried. Service names are reset the same way.
            this.configSlots(className);
            ReflectChainBuilder builder = this.tryClassBuilder(className);
            if (builder != null) {
                logger.log.info("found builder from class " + className);
                return builder;
            }
        }

        return null;
    }

    /**
     * Same search as findByClassName, but each candidate is loaded as a system service.
     */
    private ReflectChainBuilder findByServiceName(List serviceNames) {
        Iterator iterator = serviceNames.iterator();

        while (iterator.hasNext()) {
            String serviceName = (String) iterator.next();
            this.configSlots(serviceName);
            ReflectChainBuilder builder = this.tryServiceBuilder(serviceName);
            if (builder != null) {
                logger.log.info("found builder from service " + serviceName);
                return builder;
            }
        }

        return null;
    }

    /**
     * Loads the class, appends the accessor step bound by bindMethods, then runs the chain with
     * the first slot's id; the runtime class of the returned object is what gets scanned. Null
     * comes back on a load failure, a call exception or a null result.
     */
    private ReflectChainBuilder tryClassBuilder(String className) {
        ReflectChainBuilder builder = ReflectChainBuilder.seedString(className).loadClass();
        Response classResponse = new CallExecutor(builder).executeWithoutArgs();
        if (classResponse.getException() != null) {
            return null;
        } else {
            Class interfaceClass = (Class) classResponse.getVal(Class.class);
            this.bindMethods(builder, interfaceClass, false);
            HashMap args = new HashMap();
            if (this.useSpecialId) {
                // The specialId key is passed only once bindMethods has bound a SimCardID-taking
                // method.
                args.put("specialId", SimIdHelper.getSpecialSimId(0L));
            }

            args.put("slotId", this.slotIds[0]);
            Response response = new CallExecutor(builder).execute(args);
            return response.getException() == null && response.getVal() != null ? this.selectInterface(builder, response.getVal().getClass()) : null;
        }
    }

    /**
     * Unlike the class path, the service object itself is fetched first and its own class is
     * searched for accessor methods.
     */
    private ReflectChainBuilder tryServiceBuilder(String serviceName) {
        ReflectChainBuilder builder = ReflectChainBuilder.seedString(serviceName).loadService();
        Response response = new CallExecutor(builder).executeWithoutArgs();
        if (response.getException() == null && response.getVal() != null) {
            this.bindMethods(builder, response.getVal().getClass(), true);
            HashMap args = new HashMap();
            if (this.useSpecialId) {
                args.put("specialId", SimIdHelper.getSpecialSimId(0L));
            }

            args.put("slotId", this.slotIds[0]);
            response = new CallExecutor(builder).execute(args);
            return response.getException() == null && response.getVal() != null ? this.selectInterface(builder, response.getVal().getClass()) : null;
        } else {
            return null;
        }
    }

    /**
     * Kind 1 clears both fallbacks and ends the search. Kind 2 is recorded only if no kind 2 is
     * held yet and replaces any kind 3. Kind 3 is recorded only if neither is held. Every case
     * except kind 1 returns null, so the caller keeps trying names.
     */
    private ReflectChainBuilder selectInterface(ReflectChainBuilder builder, Class interfaceObject) {
        int interfaceKind = this.scanDeviceIds(builder, interfaceObject);
        if (interfaceKind == 1 || interfaceKind == 2 || interfaceKind == 3) {            // Prefer a full interface with data state, then one with optional data state, then one without
            if (interfaceKind == 1) {
                this.dataBuilder = null;
                this.dataBuilderSuffix = null;
                this.dataBuilderMode = null;
                this.fullBuilder = null;
                this.fullBuilderSuffix = null;
                this.fullBuilderMode = null;
                logger.log.info("found full interface with data state " + builder);
                return builder;
            }

            if (interfaceKind == 2 && this.dataBuilder == null) {
                this.fullBuilder = null;
                this.fullBuilderSuffix = null;
                this.fullBuilderMode = null;
                this.dataBuilder = builder;
                // Suffix and mode are copied now because the next candidate's bindMethods and
                // scanDeviceIds overwrite the shared fields.
                this.dataBuilderSuffix = this.deviceIdSuffix;
                this.dataBuilderMode = this.interfaceMode;
                logger.log.info("found full interface with optional data state " + builder);
            }

            if (interfaceKind == 3 && this.dataBuilder == null && this.fullBuilder == null) {
                this.fullBuilder = builder;
                this.fullBuilderSuffix = this.deviceIdSuffix;
                this.fullBuilderMode = this.interfaceMode;
                logger.log.info("found full interface " + builder);
            }
        }

        return null;
    }

    /**
     * One class name listed here uses slot values 10 and 11; every other name uses 0 and 1.
     */
    private void configSlots(String className) {
        if (logger.string.equals(className, "com.htc.service.HtcTelephonyManager")) {
            this.slotIds[0] = 10;
            this.slotIds[1] = 11;
        } else {
            this.slotIds[0] = 0;
            this.slotIds[1] = 1;
        }

    }

    /**
     * Tries, in order, the tmBySlot method with an int, the default method with an int, the
     * default method with a SimCardID argument, and the default method with no arguments. The
     * first match adds a step to the builder and sets interfaceMode.
     */
    private void bindMethods(ReflectChainBuilder builder, Class interfaceObject, boolean isService) {
        Json telephonyMethods = DoorsConfig.getInstance().getTelephonyExtraMethods();
        Method tmBySlotMethod = ReflectUtils.getMethod(interfaceObject, telephonyMethods.optString("tmBySlot", null), int.class);
        if (tmBySlotMethod != null) {
            builder.method(tmBySlotMethod.getName()).namedArg(int.class, "slotId").stepDone();
            this.interfaceMode = "indeInterface";
        } else {
            Method defaultMethod = ReflectUtils.getMethod(interfaceObject, telephonyMethods.optString("default", null), int.class);
            if (defaultMethod != null) {
                builder.method(defaultMethod.getName()).namedArg(int.class, "slotId").stepDone();
                this.interfaceMode = "indeInterface";
            } else {
                // The SimCardID class is looked up by name; when it cannot be loaded, this branch
                // is skipped.
                ReflectChainBuilder simCardIdBuilder = ReflectChainBuilder.seedString("com.android.internal.telephony.RILConstants$SimCardID").loadClass();
                Response classFetcher = new CallExecutor(simCardIdBuilder).executeWithoutArgs();
                if (!classFetcher.hasException()) {
                    Class specialIdClass = (Class) classFetcher.getVal(Class.class);
                    if (specialIdClass != null) {
                        Method idSpeicalMethod = ReflectUtils.getMethod(interfaceObject, telephonyMethods.optString("default", null), specialIdClass);
                        if (idSpeicalMethod != null) {
                            builder.method(idSpeicalMethod.getName()).namedArg(specialIdClass, "specialId").stepDone();
                            this.interfaceMode = "indeInterface";
                            this.useSpecialId = true;
                            // Returning here keeps the no-argument lookup below from replacing the
                            // mode.
                            return;
                        }
                    }
                }

                Method defaultNoArgMethod = ReflectUtils.getMethod(interfaceObject, telephonyMethods.optString("default", null));
                if (defaultNoArgMethod != null) {
                    // For services, no step is added, so the chain still yields the service
                    // object, yet the mode becomes dualInterface.
                    if (!isService) {
                        builder.method(defaultNoArgMethod.getName()).stepDone();
                    }

                    this.interfaceMode = "dualInterface";
                }
            }
        }
    }

    // Returns the interface kind from classifyInterface once two different device ids are read, else -1
    private int scanDeviceIds(ReflectChainBuilder builder, Class interfaceObject) {
        Json telephonyMethods = DoorsConfig.getInstance().getTelephonyExtraMethods();
        Method multiSimEnabledMethod = ReflectUtils.getMethod(interfaceObject, telephonyMethods.optString("multiSimEnabled", null));
        if (logger.app.isDebug()) {
            logReflection(interfaceObject);
        }

        // Runs the builder to get the accessor object and stores its multiSimEnabled result, which
        // the two-id check may later raise to true.
        if (multiSimEnabledMethod != null) {
            Response response = new CallExecutor(builder).executeWithoutArgs();
            if (response.getException() == null) {
                this.multiSim = (Boolean) ReflectUtils.execute(multiSimEnabledMethod, response.getVal());
            }

            logger.log.debug("is multi sim enabled " + this.multiSim);
        }
        ArrayList interfaceMethods = ReflectUtils.getAllMethods(interfaceObject);
        // Used to cut the configured device-id prefix off each matching method name.
        int beginIndex = telephonyMethods.optString("deviceId", null).length();
        // One map is reused for every probed getter, so keys set for one call remain for the next.
        HashMap args = new HashMap();
        Iterator methodIterator = interfaceMethods.iterator();

        while (methodIterator.hasNext()) {
            Method eachMethod = (Method) methodIterator.next();
            String methodName = eachMethod.getName();
            Class[] argTypeList = eachMethod.getParameterTypes();

            // Only device id getters taking no argument or a single int slot
            if (argTypeList.length <= 1 && methodName.startsWith(telephonyMethods.optString("deviceId", null))
                    && (argTypeList.length == 0 || int.class.equals(argTypeList[0]))) {
                // For example, with a configured prefix of getDeviceId, a method named
                // getDeviceIdExt gives the suffix "Ext", while getDeviceId alone gives null.
                this.deviceIdSuffix = beginIndex < methodName.length() ? methodName.substring(beginIndex) : null;
                // Probing works on a clone, so getter steps are never appended to the candidate
                // builder itself.
                ReflectChainBuilder deviceIdBuilder = ReflectChainBuilder.clone(builder);

                ReflectMethodStep step = deviceIdBuilder.method(methodName);
                // Only single-int getters get a slotId argument; no-argument getters run the same
                // way for both slots.
                if (argTypeList.length == 1) {
                    step.namedArg(int.class, "slotId");
                }

                step.stepDone();
                CallExecutor cexecutor = new CallExecutor(deviceIdBuilder);
                if (this.useSpecialId) {
                    args.put("specialId", SimIdHelper.getSpecialSimId(0L));
                }

                // Reads the first slot, then the second, through the same executor.
                args.put("slotId", this.slotIds[0]);
                Response one = cexecutor.execute(args);
                String oneId = (String) one.getVal(String.class);
                if (this.useSpecialId) {
                    args.put("specialId", SimIdHelper.getSpecialSimId(1L));
                }

                args.put("slotId", this.slotIds[1]);
                Response two = cexecutor.execute(args);
                String twoId = (String) two.getVal(String.class);
                // Two non-blank, different ids such as "A" and "B" end the scan; "A" and "A", or
                // any blank, moves on to the next getter. The first getter that passes decides the
                // result, even when classification gives -1.
                if (logger.string.isNotBlank(oneId) && logger.string.isNotBlank(twoId) && logger.string.notEquals(oneId, twoId)) {
                    logger.log.info("found two device ids " + oneId + " " + twoId);
                    this.multiSim = true;
                    return this.classifyInterface(interfaceObject);
                }
            }
        }

        return -1;
    }

    // -1: Missing one of the required methods, 1: full interface supporting data state, 2: optional data state (preferred data subscription), 3: interface without data state
    private int classifyInterface(Class interfaceObject) {
        Map methodNames = DoorsConfig.getInstance().getTelephonyMethods();
        // In dualInterface mode methods are looked up with a long or int slot parameter, otherwise
        // with none.
        boolean isDual = logger.string.equals(this.interfaceMode, "dualInterface");
        boolean hasSuffix = logger.string.isNotBlank(this.deviceIdSuffix);
        // Each check tries the name with the device-id suffix first, then the bare name; with no
        // suffix both calls are the same lookup.
        boolean hasSimSerial = this.matchesAny(interfaceObject, (String[]) methodNames.get("simSerial"), isDual, hasSuffix) || this.matchesAny(interfaceObject, (String[]) methodNames.get("simSerial"), isDual, false);
        boolean hasSimState = this.matchesAny(interfaceObject, (String[]) methodNames.get("simState"), isDual, hasSuffix) || this.matchesAny(interfaceObject, (String[]) methodNames.get("simState"), isDual, false);
        boolean hasNetOperator = this.matchesAny(interfaceObject, (String[]) methodNames.get("netOperator"), isDual, hasSuffix) || this.matchesAny(interfaceObject, (String[]) methodNames.get("netOperator"), isDual, false);
        boolean hasSubscriberId = this.matchesAny(interfaceObject, (String[]) methodNames.get("subscriberIdLte"), isDual, hasSuffix) || this.matchesAny(interfaceObject, (String[]) methodNames.get("subscriberIdLte"), isDual, false) || this.matchesAny(interfaceObject, (String[]) methodNames.get("subscriberId"), isDual, hasSuffix) || this.matchesAny(interfaceObject, (String[]) methodNames.get("subscriberId"), isDual, false);
        boolean hasDataState = this.matchesAny(interfaceObject, (String[]) methodNames.get("dataState"), isDual, hasSuffix) || this.matchesAny(interfaceObject, (String[]) methodNames.get("dataState"), isDual, false);
        // The preferred data subscription lookup always uses the no-parameter form, whatever the
        // mode.
        boolean hasPrefDataSub = this.matchesAny(interfaceObject, (String[]) methodNames.get("prefDataSub"), false, hasSuffix) || this.matchesAny(interfaceObject, (String[]) methodNames.get("prefDataSub"), false, false);

        // For example, serial, operator, state and subscriber present with no data state but a
        // preferred-data method gives 2; missing any of the four gives -1.
        if (hasSimSerial && hasNetOperator && hasSimState && hasSubscriberId) {
            if (hasDataState) {
                return 1;
            }
            if (hasPrefDataSub) {
                return 2;
            }
            return 3;
        }
        return -1;

    }

    /**
     * Returns true on the first term whose name, with the suffix appended when asked, exists with
     * a long or int parameter in dual mode, or with no parameter otherwise; a null class gives
     * false.
     */
    private boolean matchesAny(Class interfaceObject, String[] terms, boolean isDualInterFace, boolean isSuffixConsidered) {
        if (interfaceObject == null) {
            return false;
        } else {
            String[] candidates = terms;
            int count = terms.length;

            for (int index = 0; index < count; ++index) {
                String methodName = candidates[index];
                if (isSuffixConsidered) {
                    methodName = methodName + this.deviceIdSuffix;
                }

                if (isDualInterFace) {
                    if (ReflectUtils.getMethod(interfaceObject, methodName, new Class[]{Long.TYPE}) != null) {
                        return true;
                    } else if (ReflectUtils.getMethod(interfaceObject, methodName, new Class[]{Integer.TYPE}) != null) {
                        return true;
                    }
                } else if (ReflectUtils.getMethod(interfaceObject, methodName) != null) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Runs only in debug builds and logs every constructor, method and field of the scanned class.
     */
    private void logReflection(Class interfaceObject) {
        ArrayList methodList = ReflectUtils.getAllMethods(interfaceObject);
        ArrayList fieldList = ReflectUtils.getAllFields(interfaceObject);
        Constructor[] constructorList = interfaceObject.getDeclaredConstructors();
        logger.log.warn("printing constructors");
        Constructor[] constructors = constructorList;
        int count = constructorList.length;

        int index;
        Method method;
        for (index = 0; index < count; ++index) {
            Constructor constructor = constructors[index];
            logger.log.info(String.valueOf(constructor));
        }

        logger.log.warn("printing methods");
        Iterator methodIterator = methodList.iterator();

        while (methodIterator.hasNext()) {
            method = (Method) methodIterator.next();
            logger.log.info(String.valueOf(method));
        }

        logger.log.warn("printing fields");
        count = fieldList.size();

        for (index = 0; index < count; ++index) {
            Field field = (Field) fieldList.get(index);
            logger.log.info(String.valueOf(field));
        }

    }
}
