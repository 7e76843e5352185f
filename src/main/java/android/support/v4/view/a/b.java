/*
 * Two static pass-throughs that write and read the content-change-type bits of an
 * AccessibilityEvent.
 */
package android.support.v4.view.a;

import android.view.accessibility.AccessibilityEvent;

class b {
    public static void a(AccessibilityEvent accessibilityEvent, int i) {
        accessibilityEvent.setContentChangeTypes(i);
    }

    public static int a(AccessibilityEvent accessibilityEvent) {
        return accessibilityEvent.getContentChangeTypes();
    }
}
