/*
 * Callback a caller implements to react once accessibility access is reported enabled.
 */
package unnamed;

public interface AccessibilityEnabledCallback {
    void onAccessibilityEnabled();
}
