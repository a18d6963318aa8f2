/*
 * Stand-in for the UI kit's column/inset calculator: from the window width and the display
 * density it works out the side margin r() and the suggested content width s(), in pixels, by a
 * simple column grid: under 600dp 4 columns with 16dp margins, all spanned; under 840dp 8
 * columns with 24dp margins, 6 spanned; wider 12 columns with 24dp margins, 8 spanned. Gutters
 * are as wide as the margins.
 */
package lib.display.window.inset.model;

import android.content.Context;

public class SafeInsets {
    private int margin;

    private int suggestedWidth;

    /**
     * layoutId names the kind of content (the callers use 0 and 3); every kind uses the same grid
     * here.
     */
    public SafeInsets(Context context, int layoutId) {
    }

    /**
     * Computes the margin and suggested width for a window of width x height pixels; only the
     * width decides the grid.
     */
    public void H(Context context, int width, int height, float density) {
        float widthDp = width / density;
        int columns;
        int span;
        int marginDp;
        if (widthDp < 600) {
            columns = 4;
            span = 4;
            marginDp = 16;
        } else if (widthDp < 840) {
            columns = 8;
            span = 6;
            marginDp = 24;
        } else {
            columns = 12;
            span = 8;
            marginDp = 24;
        }
        float marginPx = marginDp * density;
        float columnWidth = (width - 2 * marginPx - (columns - 1) * marginPx) / columns;
        margin = Math.round(marginPx);
        suggestedWidth = Math.round(span * columnWidth + (span - 1) * marginPx);
    }

    /**
     * Side margin in pixels.
     */
    public int r() {
        return margin;
    }

    /**
     * Suggested content width in pixels.
     */
    public int s() {
        return suggestedWidth;
    }
}
