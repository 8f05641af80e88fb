package com.ixrabex.swing;

import java.util.EventListener;

/**
 * The listener interface for receiving PageEvents from a Page.
 * @see PageEvent
 */
public interface PageListener extends EventListener {
    /**
     * Called synchronously for each fired event; check getType before casting the value.
     */
    void pageUpdated(PageEvent pe);
}
