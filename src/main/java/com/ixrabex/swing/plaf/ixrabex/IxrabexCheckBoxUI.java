package com.ixrabex.swing.plaf.ixrabex;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class IxrabexCheckBoxUI extends IxrabexRadioButtonUI {
   private final static IxrabexCheckBoxUI checkboxUI = new IxrabexCheckBoxUI();
   private final static String propertyPrefix = "CheckBox.";

   public static ComponentUI createUI(JComponent b) {
      return checkboxUI;
   }

   public String getPropertyPrefix() {
      return propertyPrefix;
   }

}
