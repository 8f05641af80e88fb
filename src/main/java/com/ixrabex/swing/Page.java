package com.ixrabex.swing;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

/**
 * Abstract base Page component.  Provides management of page listeners
 * and help tip and page valid events.
 *
 */
public abstract class Page extends JPanel {

    public static final String HELPTIP_PROPERTY = "helpTextProperty";

    public static final int TEXT_WIDTH       = 175;
    public static final int TEXT_WIDTH_LONG  = 225;
    public static final int LABEL_COLUMN_WIDTH  = 85;

    private FocusListener  helpTipListener;
    private DocumentListener pageDocListener;
    /**
     * Listeners are stored by type, and adding the same listener twice means it is notified twice.
     */
    private EventListenerList listeners = new EventListenerList();

    protected Page() { super(); }

    protected Page(LayoutManager layout) { super(layout); }

    public abstract void pageShown();

    /**
     * Adds the specified document listener to listen for events on the
     * specified component's document.  The textcomponent's document cannot
     * be null.
     *
     * @param c The text component to add a document listener to.
     *
     * @exception NullPointerException If the components Document is null.
     */
    protected void addDocumentListenerTo(JTextComponent c) {
        // One handler is created on first use and shared by every watched document, so all of them
        // report through this page.
        if (pageDocListener == null) {
            pageDocListener = new PageDocumentHandler();
        }
        c.getDocument().addDocumentListener(pageDocListener);
    }

    /**
     * Adds the help tip focus listener to a component.  When the component
     * gains focus, a help tip <code>PageEvent</code> is fired to the page
     * listeners.  If the supplied helpTipText value is not null, it is
     * stored in the component's {@link Page#HELPTIP_PROPERTY} client property.
     *
     * @param c The property component.
     * @param helpTipText The help tip text.
     */
    protected void addHelpTipListenerTo(JComponent c, String helpTipText) {
        // One focus listener is created on first use and shared by every component that shows help
        // tips.
        if (helpTipListener == null) {
            helpTipListener = new HelpTipListener();
        }
        c.addFocusListener(helpTipListener);
        // A null text keeps any tip stored earlier rather than clearing it.
        if (helpTipText != null) {
            c.putClientProperty(HELPTIP_PROPERTY, helpTipText);
        }
    }

    /**
     * Gets the help text stored in a component's
     * {@link Page#HELPTIP_PROPERTY} client property.
     * If the supplied component is null, the current owner of the
     * keyboard focus is used.  If that value is null, or is not an instance
     * of JComponent, this returns null.
     *
     * @param com The component, or null for the focus owner.
     * @return The help tip text.
     */
    public String getHelpTip(JComponent com) {
        if (com != null) {
            // A non-String value stored under this key throws ClassCastException here.
            return (String)com.getClientProperty(HELPTIP_PROPERTY);
        }

        Component component =
            FocusManager.getCurrentManager().getFocusOwner();
        if ((component != null) && (component instanceof JComponent)) {
            return
                (String)((JComponent)component).getClientProperty(
                    HELPTIP_PROPERTY);
        }
        return null;
    }

    /**
     * Gets the title identifying this page.
     *
     * @return The Page title.
     */
    public abstract String getTitle();

    /**
     * Gets the help topic id identifying this page.
     *
     * @return The Page help topic id.
     */
    public abstract String getHelpTopicID();

    /**
     * Gets the description of the page.
     *
     * @return The Page description.
     */
    public abstract String getDescription();

    /**
     * Gets a value indicating whether the Page is valid.
     *
     * @return <b>true</b>  If the page is valid.
     * <br><b>false</b> If the page is not valid.
     */
    public abstract boolean isPageValid();

    /**
     * Gets the subtitle identifying this page.<p>
     *
     * The default value, as defined here, simply reuses the pages
     * title.
     *
     * @return The Page subtitle.
     */
    public String getSubTitle() { return getTitle(); }

    /**
     * Adds the specified <code>PageListener</code> to receive
     * <code>PageEvent</code>s fired by the <code>Page</code>.
     *
     * @param listener The <code>PageListener</code> being added.
     */
    public void addPageListener(PageListener listener) {
        listeners.add(PageListener.class, listener);
    }

    /**
     * Removes the specified <code>PageListener</code> from receiving
     * <code>PageEvent</code>s fired by the <code>Page</code>.
     *
     * @param listener The <code>PageListener</code> being removed.
     */
    public void removePageListener(PageListener listener) {
        listeners.remove(PageListener.class, listener);
    }

    /**
     * Removes all <code>PageListener</code>s.
     *
     * @see #removePageListener
     */
    public void removePageListeners() {
        // Removal walks a snapshot array, so shrinking the list during the loop skips no entry.
        PageListener[] ls = getPageListeners();
        for (int i = 0; i < ls.length; ++i) {
            removePageListener(ls[i]);
        }
    }

    /**
     * Gets an array of all the <code>PageListener</code>s added to
     * this <code>Page</code> with <code>addPageListener()</code>.
     *
     * @return All the <code>PageListener</code>s added or an empty
     *         array if no listeners have been added.
     * @see #addPageListener
     */
    public PageListener[] getPageListeners() {
        // getListeners returns an array typed by the class passed, so the cast holds; it is empty
        // when there are no listeners.
        return (PageListener[])
        listeners.getListeners(PageListener.class);
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type, last added first.
     *
     * @param event The page event being fired.
     * @see EventListenerList
     */
    protected void firePageEvent(PageEvent event) {
        // A snapshot is taken first, so listeners may add or remove listeners while being
        // notified.
        PageListener[] ls = getPageListeners();
        for (int i = ls.length-1; i >= 0; --i) {
            ls[i].pageUpdated(event);
        }
    }

    /** Constructs a PageEvent from the specified event. */
    protected PageEvent createHelpTipEvent(Object event) {
        Object value    = null;
        Object source   = event;

        if(event instanceof EventObject) {
            Object obj = ((EventObject)event).getSource();
            if (obj instanceof JComponent) {
                value = getHelpTip((JComponent)obj);
            }
        }
        // Falls back to the focus owner when the source is not a JComponent or has no tip. The
        // value may still be null.
        if (value == null) {
            value = getHelpTip(null);
        }

        return new PageEvent(this, source, PageEvent.PAGE_HELPTIP, value);
    }

    /** Constructs a PageEvent from the specified event. */
    protected PageEvent createPageValidEvent(Object event) {
        // Validity is recomputed on every event, so isPageValid must reflect the document edit
        // that has just been applied.
        Object value    = (isPageValid()) ? (Object)Boolean.TRUE : (Object)Boolean.FALSE;
        Object source   = event;

        return new PageEvent(this, source, PageEvent.PAGE_VALID, value);
    }

    /**
     * Fires a page valid event whenever text is inserted into or
     * removed from a watched document.
     *
     */
    private class PageDocumentHandler implements DocumentListener {
        public void insertUpdate(DocumentEvent event) {
            firePageEvent(createPageValidEvent(event));
        }

        public void removeUpdate(DocumentEvent event) {
            firePageEvent(createPageValidEvent(event));
        }

        /**
         * Attribute changes fire nothing; only insertions and removals revalidate the page.
         */
        public void changedUpdate(DocumentEvent event) {}
    }

    /**
     * Fires a help tip event whenever a watched component gains focus.
     *
     */
    private class HelpTipListener extends FocusAdapter {
        public void focusGained(FocusEvent event) {
            firePageEvent(createHelpTipEvent(event));
        }
    }
}
