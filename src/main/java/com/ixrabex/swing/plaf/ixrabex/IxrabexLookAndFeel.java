/*
 * Builds a Swing look and feel on top of Metal by adjusting the three defaults tables that Swing
 * fills in order: class defaults, then system colours, then component defaults. Class defaults map
 * UI class IDs to the custom delegate classes. System colours replace part of Metal's palette with
 * the IxrabexColor constants. Component defaults then set fonts, colours, borders, icons and sizes
 * per component, and some of them copy the system colours already in the table. Borders and most
 * icons are given as lazy values, so they are created on first lookup. The image icons are loaded
 * while the table is being filled.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class IxrabexLookAndFeel extends MetalLookAndFeel implements IxrabexColor {

    /**
     * Fonts are FontUIResource so delegates treat them as look-and-feel values that a later
     * look-and-feel switch may replace. They are 11pt for most components, 14pt for LARGEFONT and
     * 10pt for titled borders.
     */
    public static final Font FONT = new FontUIResource("Tahoma", Font.PLAIN, 11);
    public static final Font LARGEFONT = new FontUIResource("Tahoma", Font.PLAIN, 14);
    public static final Font SMALLFONT = new FontUIResource("Tahoma", Font.PLAIN, 10);

    private static final String NAME = "com.ixrabex.swing.plaf.ixrabex.Ixrabex";

    /**
     * Calls super first so every Metal mapping exists, then replaces only the listed IDs. A
     * component's getUIClassID result selects the entry, and Swing loads the named class and calls
     * its static createUI.
     */
    protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);

        // Alternating key and value pairs, so the array length must stay even. "CheckBoxTreeUI" is
        // used only by components whose getUIClassID returns that string.
        table.putDefaults(new Object[]{
            "ComboBoxUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexComboBoxUI",
            "PasswordFieldUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexPasswordFieldUI",
            "TabbedPaneUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexTabbedPaneUI",
            "ScrollBarUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexScrollBarUI",
            "CheckBoxTreeUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexCheckBoxTreeUI",
            "TreeUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexTreeUI",
            "CheckBoxUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexCheckBoxUI",
            "RadioButtonUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexRadioButtonUI",
            "ButtonUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexButtonUI",
            "PopupMenuSeparatorUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexPopupMenuSeparatorUI",
            "MenuUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexMenuUI",
            "MenuItemUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexMenuItemUI",
            "TextFieldUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexTextFieldUI",
            "SplitPaneUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexSplitPaneUI",
            "ListUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexListUI",
            "LabelUI", "com.ixrabex.swing.plaf.ixrabex.IxrabexLabelUI",
        });
    }

    /**
     * Runs before initComponentDefaults, so the colours written here are the ones later read by
     * table.get("control"), table.get("menuText") and similar lookups.
     */
    protected void initSystemColorDefaults(UIDefaults table) {
        super.initSystemColorDefaults(table);
        // Pairs of a system colour name and a colour. Keys not named here keep the values super
        // just installed.
        Object[] uiDefaults = {
            "activeCaptionText", white,
            "inactiveCaption", darkGray,
            "inactiveCaptionText", lightGray,
            "inactiveCaptionBorder", lightGray,
            "window", white,
            "windowBorder", black,
            "windowText", black,
            "menu", lightBlue,
            "menuText", black,
            "text", black,
            "textText", black,
            "textHighlightText", white,
            "textInactiveText", darkGray,
            "control", lightBlue,
            "controlText", black,
            "controlHighlight", grayBlue,
            "controlLtHighlight", whiteBlue,
            "controlShadow", grayBlue,
            "controlDkShadow", grayBlue.darker(),
        };
        // Steps by two through the name and colour pairs. An odd-length array would throw
        // ArrayIndexOutOfBoundsException at uiDefaults[i + 1]. The 19 pairs here give 38 elements.
        for (int i = 0; i < uiDefaults.length; i += 2)
            table.put(uiDefaults[i], uiDefaults[i + 1]);
    }

    /**
     * Calls super first so Metal's component defaults exist, and only keys listed below are
     * overridden. Each table.get(...) inside the array runs while the array is built, so it copies
     * the current system colour. Changing that system colour later does not update these entries.
     */
    protected void initComponentDefaults(UIDefaults table) {
        super.initComponentDefaults(table);

        // Despite the name, these insets are 0 at top and bottom and 1 pixel on left and right.
        // The same instance is the margin for text fields, password fields and text areas.
        InsetsUIResource zeroInsets = new InsetsUIResource(0, 1, 0, 1);

        // putDefaults removes a key whose value is null instead of storing null.
        // "TextField.border", "Tree.border", "Tree.textBackground" and "Menu.disabledForeground"
        // therefore drop Metal's value. An icon that getIconUIResource cannot load also deletes
        // its key. Each ProxyLazyValue names a class and a static method that are resolved on
        // first lookup. The one with a null method name builds a LineBorderUIResource from its
        // constructor with darkBlue. "MenuItem.westTrimWidth" (25) is read by the menu and
        // separator delegates. IxrabexMenuUtil.WEST_TRIM_WIDTH paints the same strip, so the two
        // numbers must match for the trim to line up.
        table.putDefaults(new Object[] {
            "SplitPane.dividerSize", new Integer(8),

            "OptionPane.errorIcon", getIconUIResource("dialog_error_32.png"),

            "OptionPane.informationIcon", getIconUIResource("dialog_information_32.gif"),

            "OptionPane.warningIcon", getIconUIResource("dialog_warning_32.gif"),

            "OptionPane.questionIcon", getIconUIResource("dialog_question_32.gif"),

            "Button.font", FONT,
            "Button.border", new UIDefaults.ProxyLazyValue("com.ixrabex.swing.plaf.ixrabex.IxrabexBorders", "getButtonBorder"),
            "Button.foreground", black,
            "Button.background", lightBlue,
            "Button.disabledText", darkGray,
            "Button.arcWidth", new Integer(7),
            "Button.arcHeight", new Integer(7),
            "Button.margin", new InsetsUIResource(2, 12, 2, 12),
            
            "ComboBox.font", FONT,
            
            "RadioButton.font", FONT,
            "RadioButton.textIconGap", new Integer(2),
            "RadioButton.icon", new UIDefaults.ProxyLazyValue("com.ixrabex.swing.plaf.ixrabex.IxrabexIconFactory",
                "getRadioButtonIcon"),

            "Separator.background", white,
            "Separator.foreground", darkGrayBlue,

            "TitledBorder.font", SMALLFONT,
            "TitledBorder.titleColor", table.get("controlText"),
            "TitledBorder.border", new UIDefaults.ProxyLazyValue("javax.swing.plaf.BorderUIResource",
                    "getEtchedBorderUIResource"),

            "CheckBox.font", FONT,
            "CheckBox.textIconGap", new Integer(2),
            "CheckBox.icon", new UIDefaults.ProxyLazyValue("com.ixrabex.swing.plaf.ixrabex.IxrabexIconFactory",
                "getCheckBoxIcon"),

            "ScrollPane.border", new UIDefaults.ProxyLazyValue("com.ixrabex.swing.plaf.ixrabex.IxrabexBorders",
                "getScrollPaneBorder"),
                
            "PopupMenu.border", new UIDefaults.ProxyLazyValue("com.ixrabex.swing.plaf.ixrabex.IxrabexBorders",
                "getPopupMenuBorder"),
            
            "MenuBar.border", new UIDefaults.ProxyLazyValue("com.ixrabex.swing.plaf.ixrabex.IxrabexBorders",
                "getMenuBarBorder"),
            
            "Menu.border", new UIDefaults.ProxyLazyValue("com.ixrabex.swing.plaf.ixrabex.IxrabexBorders",
                "getMenuBorder"),
            "Menu.font", FONT,
            "Menu.foreground", black,
            "Menu.background", lightBlue,
            "Menu.selectionBackground", lightBlue,
            "Menu.rolloverBackground", transparentOrange,
            "Menu.selectionForeground", black,
            "Menu.disabledForeground", null,
            "Menu.acceleratorForeground", table.get("menu"),
            "Menu.acceleratorSelectionForeground", table.get("menuText"),
            
            "MenuItem.font", FONT,
            "MenuItem.background", new Color(250, 250, 250),
            "MenuItem.foreground", black,
            "MenuItem.iconBackground", lightBlue,
            "MenuItem.selectionForeground", black,
            "MenuItem.selectionBorder", darkBlue,
            "MenuItem.selectionBackground", transparentOrange,
            "MenuItem.acceleratorForeground", darkGray,
            "MenuItem.disabledForeground", Color.gray,
            "MenuItem.acceleratorSelectionForeground", table.get("menuText"),
            "MenuItem.westTrimWidth", new Integer(25),

            "Label.font", FONT,
            "Label.background", table.get("control"),
            "Label.foreground", table.get("controlText"),
            "Label.disabledForeground", Color.gray,

            "TextField.font", FONT,
            "TextField.background", white,
            "TextField.foreground", black,
            "TextField.inactiveForeground", table.get("textInactiveText"),
            "TextField.inactiveBackground", lightGray,
            "TextField.selectionBackground", darkBlue,
            "TextField.selectionForeground", white,
            "TextField.caretForeground", black,
            "TextField.border", null,
            "TextField.margin", zeroInsets,

            "PasswordField.background", white,
            "PasswordField.inactiveForeground", table.get("textInactiveText"),
            "PasswordField.inactiveBackground", lightGray,
            "PasswordField.selectionBackground", darkBlue,
            "PasswordField.selectionForeground", white,
            "PasswordField.caretForeground", black,
            "PasswordField.border", new UIDefaults.ProxyLazyValue("javax.swing.plaf.basic.BasicBorders",
                "getTextFieldBorder"),
            "PasswordField.margin", zeroInsets,
            
            "TextArea.font", FONT,
            "TextArea.margin", zeroInsets,
            "TextArea.selectionBackground", darkBlue,
            "TextArea.selectionForeground", white,
            "TextArea.background", white,

            "ProgressBar.font", FONT,
            "ProgressBar.foreground", softBlue,
            "ProgressBar.background", whiteBlue,
            "ProgressBar.selectionForeground", lightBlue,
            "ProgressBar.selectionBackground", softBlue,

            "Tree.font", FONT,
            "Tree.background", white,
            "Tree.foreground", black,
            "Tree.textForeground", black,
            "Tree.textBackground", null,
            "Tree.selectionForeground", black,
            "Tree.selectionBackground", transparentOrange,
            "Tree.selectionBorderColor", darkBlue,
            "Tree.rowHeight", new Integer(18),
            "Tree.expandedIcon", new UIDefaults.ProxyLazyValue("com.ixrabex.swing.plaf.ixrabex.IxrabexIconFactory",
                    "getTreeControlExpandedIcon"),
            "Tree.collapsedIcon", new UIDefaults.ProxyLazyValue("com.ixrabex.swing.plaf.ixrabex.IxrabexIconFactory",
                    "getTreeControlCollapsedIcon"),
            "Tree.border", null,
            "Tree.loadingIcon", getIconUIResource("treenode_loading.gif"),
            "Tree.line", blueTrim,
            "Tree.hash", blueTrim,
            
            "TreeCheckBox.icon", getIconUIResource("check.gif"),
            "TreeCheckBox.partialIcon", getIconUIResource("check_partial.gif"),
            "TreeCheckBox.selectedIcon", getIconUIResource("check_selected.gif"),
            "TreeCheckBox.disabledIcon", getIconUIResource("check_disabled.gif"),
            "TreeCheckBox.selectedExcludedIcon", getIconUIResource("check_excluded.gif"),
            "TreeCheckBox.syncIcon", getIconUIResource("check_sync.gif"),
            "TreeCheckBox.filteredIcon", getIconUIResource("check_filtered.gif"),
            "TreeCheckBox.border", new BorderUIResource(new EmptyBorder(1, 1, 0, 2)),

            "List.font", FONT,
            "List.background", white,
            "List.foreground", black,
            "List.selectionBackground", lightBlue,
            "List.selectionForeground", darkBlue,
            "List.focusCellHighlightBorder", new BorderUIResource(new LineBorder(darkBlue, 1)),

            "ToolTip.border", new BorderUIResource(new LineBorder(black, 1)),
            "ToolTip.font", FONT,
            "ToolTip.background", white,
            "ToolTip.foreground", black,
            
            "ScrollBar.background", lightGray,
            "ScrollBar.foreground", new ColorUIResource(Color.yellow),
            "ScrollBar.track", lightBlue,
            "ScrollBar.trackHighlight", white,
            "ScrollBar.thumb", lightBlue,
            "ScrollBar.thumbHighlight", white,
            "ScrollBar.thumbDarkShadow", Color.darkGray,
            "ScrollBar.thumbShadow", Color.lightGray,

            "ToolBar.background", lightBlue,
            
            "TabbedPane.font", FONT,
            "TabbedPane.background", lightBlue,
            "TabbedPane.foreground", black,
            "TabbedPane.highlight", white,
            "TabbedPane.light", Color.lightGray,
            "TabbedPane.shadow", whiteBlue,
            "TabbedPane.darkShadow", darkBlue,
            "TabbedPane.selected", lightBlue,
            "TabbedPane.focus", darkBlue,
            
            "Table.font", FONT,
            "Table.scrollPaneBorder", new BorderUIResource(new IxrabexRoundedBorder()),
            "Table.foreground", black,
            "Table.background", white,
            "Table.selectionForeground", black,
            "Table.selectionBackground", lightBlue,
            "Table.gridColor", Color.gray,
            "Table.focusCellBackground", black,
            "Table.focusCellForeground", white,
            "Table.focusCellHighlightBorder", new UIDefaults.ProxyLazyValue(
                "javax.swing.plaf.BorderUIResource$LineBorderUIResource", null, new Object[]{darkBlue}),
            "TableHeader.font", FONT,
            "TableHeader.foreground", black,
            "TableHeader.background", lightBlue,
        });
    }
    
    /**
     * getName and getID return the same identifier.
     */
    public String getName() {
        return "Ixrabex";
    }

    public String getID() {
        return "Ixrabex";
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    /**
     * Returning true lets UIManager.setLookAndFeel install this look and feel on any platform.
     * With false it would throw UnsupportedLookAndFeelException.
     */
    public boolean isSupportedLookAndFeel() {
        return true;
    }

    /**
     * True allows JFrame and JDialog to use look-and-feel window decorations when they are
     * requested, using the root pane support inherited from Metal.
     */
    public boolean getSupportsWindowDecorations() {
        return true;
    }

    public String getDescription() {
        return "The ixraBex(tm) Look and Feel";
    }

    /**
     * Wraps the icon as a UIResource so delegates can tell it came from the look and feel. It
     * returns null when IxrabexImageResource finds no image, and putDefaults then removes that
     * key.
     */
    private static IconUIResource getIconUIResource(String fileName) {
        ImageIcon icon = IxrabexImageResource.get(fileName);
        return icon == null ? null : new IconUIResource(icon);
    }
}
