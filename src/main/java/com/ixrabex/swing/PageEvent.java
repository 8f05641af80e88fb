package com.ixrabex.swing;

import java.util.EventObject;

/**
 * An event that characterizes a change in the Page.  Possible values for
 * type are {@link #PAGE_HELPTIP}, and {@link #PAGE_VALID}.
 *
 */
public class PageEvent extends EventObject {

    public static final int PAGE_HELPTIP  = 1;
    public static final int PAGE_VALID  = 2;

    private int     type;
    private Object  value;
    private Object  sourceEvent;

    /**
     * When built by Page, source is the page and sourceEvent is the triggering document or focus
     * event.
     */
    public PageEvent(Object source, Object sourceEvent, int type, Object value) {
        super(source);
        this.type   = type;
        this.value  = value;
        this.sourceEvent = sourceEvent;
    }

    public Object getSourceEvent() { return sourceEvent; }

    /**
     * From Page this is a Boolean for PAGE_VALID and the tip text, possibly null, for
     * PAGE_HELPTIP.
     */
    public Object getValue() { return value; }

    public int getType() { return type; }

}
