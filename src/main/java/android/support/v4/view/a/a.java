/*
 * Routes two event operations to an implementation that the static initializer picks once, by API
 * level. From API 19, calls go to the static methods of b in the same package. Below that, the c
 * behaviour applies, which ignores the setter and reports 0, because a_2 adds nothing over c.
 */
package android.support.v4.view.a;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public class a {
    private static d a;

    interface d {
        int a(AccessibilityEvent accessibilityEvent);

        void a(AccessibilityEvent accessibilityEvent, int i);
    }

    static class b extends a_2 {
        b() {
        }

        public void a(AccessibilityEvent accessibilityEvent, int i) {
            android.support.v4.view.a.b.a(accessibilityEvent, i);
        }

        public int a(AccessibilityEvent accessibilityEvent) {
            return android.support.v4.view.a.b.a(accessibilityEvent);
        }
    }

    static class a_2 extends c {
        a_2() {
        }
    }

    static class c implements d {
        c() {
        }

        public void a(AccessibilityEvent accessibilityEvent, int i) {
        }

        public int a(AccessibilityEvent accessibilityEvent) {
            return 0;
        }
    }

    static {
        // Levels are checked newest first, so the highest level that matches wins.
        if (Build.VERSION.SDK_INT >= 19) {
            a = new b();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new a_2();
        } else {
            a = new c();
        }
    }

    /**
     * Builds a new m around the event on every call; nothing is cached.
     */
    public static m asRecord(AccessibilityEvent accessibilityEvent) {
        return new m(accessibilityEvent);
    }

    public static void a(AccessibilityEvent accessibilityEvent, int i) {
        a.a(accessibilityEvent, i);
    }

    public static int b(AccessibilityEvent accessibilityEvent) {
        return a.a(accessibilityEvent);
    }
}
