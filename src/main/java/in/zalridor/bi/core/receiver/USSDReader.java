package in.zalridor.bi.core.receiver;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import in.zalridor.mu.ds.Json;

import java.util.List;

import unnamed.MuEnvironment;

/**
 * The app's accessibility service. It reads the phone app's USSD dialogs and posts them as
 * Accessibility.* events for UssdController, types and submits USSD commands into them, reports
 * the app in the foreground and the start of a call's counter.
 */
public class USSDReader extends AccessibilityService {

    private static final MuEnvironment helper = MuEnvironment.get("USSDReader");

    private static final String PHONE_PACKAGE = "com.android.phone";
    private static final String POSITIVE_BUTTON = "android:id/button1";
    private static final String NEGATIVE_BUTTON = "android:id/button2";
    private static final String MESSAGE_VIEW = "android:id/message";
    private static final String[] IN_CALL_PACKAGES = {"com.android.dialer", "com.google.android.dialer",
            "com.android.incallui", "com.samsung.android.incallui"};

    private static USSDReader instance;

    /**
     * Event types the USSD manager asks for on top of the configured ones (17 = view clicked and
     * view text changed, while sniffing or recording).
     */
    private static int extraEventTypes;
    private static int configuredEventTypes;

    private int ussdWindowId = Integer.MIN_VALUE;
    private String topPackage;
    private boolean callCounterPosted;

    public static void addToConfig(int eventTypes) {
        extraEventTypes |= eventTypes;
        applyConfig();
    }

    public static void removeFromConfig(int eventTypes) {
        extraEventTypes &= ~eventTypes;
        applyConfig();
    }

    private static void applyConfig() {
        if (instance == null)
            return;

        AccessibilityServiceInfo info = instance.getServiceInfo();
        if (info == null)
            return;

        info.eventTypes = configuredEventTypes | extraEventTypes;
        instance.setServiceInfo(info);
        helper.log.trace("Accessibility eventTypes:{}", info.eventTypes);
    }

    /**
     * Types cmd into the input field of the USSD dialog in windowId and presses its send button.
     */
    public static void submitUssdCmd(int windowId, String cmd) {
        AccessibilityNodeInfo root = findRoot(windowId);
        if (root == null) {
            helper.log.warn("No USSD window:{} to submit cmd", windowId);
            return;
        }

        AccessibilityNodeInfo input = findEditText(root);
        if (input == null) {
            helper.log.warn("USSD window:{} has no input field", windowId);
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, cmd);
        input.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);

        AccessibilityNodeInfo send = findById(root, POSITIVE_BUTTON);
        if (send != null)
            send.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * Dismisses the USSD dialog in windowId: cancel where there is one, else OK, else back.
     */
    public static void closeUssdDialog(int windowId) {
        AccessibilityNodeInfo root = findRoot(windowId);
        AccessibilityNodeInfo button = null;
        if (root != null) {
            button = findById(root, NEGATIVE_BUTTON);
            if (button == null)
                button = findById(root, POSITIVE_BUTTON);
        }

        if (button != null)
            button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        else if (instance != null)
            instance.performGlobalAction(GLOBAL_ACTION_BACK);
    }

    private static AccessibilityNodeInfo findRoot(int windowId) {
        if (instance == null)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (AccessibilityWindowInfo window : instance.getWindows()) {
                if (window.getId() == windowId)
                    return window.getRoot();
            }
        }
        return instance.getRootInActiveWindow();
    }

    private static AccessibilityNodeInfo findById(AccessibilityNodeInfo root, String viewId) {
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByViewId(viewId);
        return nodes == null || nodes.isEmpty() ? null : nodes.get(0);
    }

    private static AccessibilityNodeInfo findEditText(AccessibilityNodeInfo node) {
        if (node == null)
            return null;
        if (node.getClassName() != null && node.getClassName().toString().endsWith("EditText"))
            return node;

        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findEditText(node.getChild(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;

        AccessibilityServiceInfo info = getServiceInfo();
        if (info != null)
            configuredEventTypes = info.eventTypes;
        applyConfig();

        helper.app.setGlobalSetting("accServiceEverConnected", true);
        postConnected(true);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        postConnected(false);
        return super.onUnbind(intent);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            String pkg = event.getPackageName() == null ? null : event.getPackageName().toString();

            switch (event.getEventType()) {
                case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                    if (isUssdWindow(event))
                        onUssdWindow(event);
                    else
                        onTopApp(pkg);
                    checkCallCounter(pkg, event);
                    break;

                case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                    checkCallCounter(pkg, event);
                    break;

                case AccessibilityEvent.TYPE_VIEW_CLICKED:
                    if (event.getWindowId() == ussdWindowId) {
                        AccessibilityNodeInfo source = event.getSource();
                        boolean positive = source != null
                                && POSITIVE_BUTTON.equals(source.getViewIdResourceName());
                        Json json = new Json();
                        json.put("windowId", event.getWindowId());
                        json.put("positive", positive);
                        helper.eventBus.post(helper, "Accessibility.ViewClicked.EventId", json);
                    }
                    break;

                case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                    if (event.getWindowId() == ussdWindowId) {
                        Json json = new Json();
                        json.put("windowId", event.getWindowId());
                        json.put("viewText", joinText(event.getText()));
                        helper.eventBus.post(helper, "Accessibility.ViewTextChanged.EventId", json);
                    }
                    break;
            }
        } catch (Exception e) {
            helper.codeBug(e);
        }
    }

    /**
     * The phone app shows USSD replies, and the "running" progress, as dialogs.
     */
    private boolean isUssdWindow(AccessibilityEvent event) {
        if (event.getPackageName() == null || !PHONE_PACKAGE.equals(event.getPackageName().toString()))
            return false;

        String className = event.getClassName() == null ? "" : event.getClassName().toString();
        return className.contains("AlertDialog") || className.contains("Ussd") || className.contains("MMIDialog");
    }

    private void onUssdWindow(AccessibilityEvent event) {
        ussdWindowId = event.getWindowId();

        AccessibilityNodeInfo source = event.getSource();
        String ussdText = null;
        boolean inputField = false;
        if (source != null) {
            AccessibilityNodeInfo message = findById(source, MESSAGE_VIEW);
            if (message != null && message.getText() != null)
                ussdText = message.getText().toString();
            inputField = findEditText(source) != null;
        }
        if (ussdText == null)
            ussdText = joinText(event.getText());

        Json json = new Json();
        json.put("id", ussdWindowId);
        json.put("ussdText", ussdText);
        json.put("inputFieldBoolean", inputField);
        helper.eventBus.post(helper, "Accessibility.PhoneWindow.EventId", json);
    }

    private void onTopApp(String pkg) {
        if (pkg == null || pkg.equals(topPackage))
            return;

        topPackage = pkg;
        Json json = new Json();
        json.put("pkg", pkg);
        helper.eventBus.post(helper, "Accessibility.TopApp.EventId", json);
    }

    /**
     * The in-call screen's counter appears at 0:00 when the call is answered; that moment is
     * posted once per call.
     */
    private void checkCallCounter(String pkg, AccessibilityEvent event) {
        boolean inCall = false;
        for (String inCallPackage : IN_CALL_PACKAGES)
            inCall |= inCallPackage.equals(pkg);

        if (!inCall) {
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                callCounterPosted = false;
            return;
        }

        if (callCounterPosted)
            return;

        String text = joinText(event.getText());
        AccessibilityNodeInfo source = event.getSource();
        if (source != null && source.getText() != null)
            text = text + "\n" + source.getText();

        if (text.matches("(?s).*\\b0?0:0[0-2]\\b.*")) {
            callCounterPosted = true;
            Json json = new Json();
            json.put("timeOfEvent", helper.date.getTime());
            helper.eventBus.post(helper, "Accessibility.CallCounterStarted.EventId", json);
        }
    }

    private void postConnected(boolean connected) {
        Json json = new Json();
        json.put("connected", connected);
        helper.eventBus.post(helper, "Accessibility.People.EventId", json);
    }

    private static String joinText(List<CharSequence> texts) {
        StringBuilder builder = new StringBuilder();
        for (CharSequence text : texts) {
            if (text == null)
                continue;
            if (builder.length() > 0)
                builder.append('\n');
            builder.append(text);
        }
        return builder.toString();
    }
}
