// Stand-in for SlideLayout's SlideManager (com.d.lib.slidelayout, not served by any registry): keeps at most one row of a list open.
package com.d.lib.slidelayout;

public class SlideManager {

    private SlideLayout openLayout;

    public void onChange(SlideLayout layout, boolean isOpen) {
        if (isOpen) {
            openLayout = layout;
        } else if (openLayout == layout) {
            openLayout = null;
        }
    }

    /** Closes the open row other than layout; true when one was closed. */
    public boolean closeAll(SlideLayout layout) {
        if (openLayout == null || openLayout == layout) {
            return false;
        }
        SlideLayout open = openLayout;
        openLayout = null;
        if (!open.isOpen()) {
            return false;
        }
        open.close();
        return true;
    }
}
