/*
 * Stand-in for the system's safe-inset helper: it answers the window's safe insets (the room a
 * display cutout takes at each edge). The devices a run emulates have no cutout, so the insets are
 * an empty Rect.
 */
package base.ui.display.window.insets;

import android.graphics.Rect;

public final class SafeInsetsHelper {
    private SafeInsetsHelper() {
    }

    public static Rect getSafeInsets() {
        return new Rect();
    }
}
