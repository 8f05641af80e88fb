/*
 * Plain text document that accepts digits only, up to maxDigits. It tracks the digit count in a
 * counter that insertString raises and remove lowers. getValue parses the whole text and returns 0
 * when the text is empty or cannot be parsed.
 */
package com.ixrabex.swing;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedNumberDocument extends PlainDocument {

  private int maxDigits;
  private int digitCount = 0;


  public LimitedNumberDocument(int max) {
    maxDigits = max;
  }


  public int getValue() {

    int result = 0;

    try {

      int length = getLength();

      if(length > 0)
        result = Integer.parseInt(getText(0, length));

    } catch(Exception e) {}

    return result;
  }

  public int getMaxDigits() {
    return maxDigits;
  }

  public void insertString(int offset,
                           String str,
                           AttributeSet attr) throws BadLocationException {

    if(digitCount > maxDigits) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    if(str == null) return;
    int length = str.length();

    if(length == 0) return;



    // Input that would pass the limit is cut short. With max 3 and 1 digit present, pasting
    // "12345" checks only "12".
    if(digitCount + length > maxDigits) {

      length = maxDigits - digitCount;
      if(length <= 0)
        return;
    }

    StringBuffer buffer = new StringBuffer(length);


    for(int i = 0; i < length; i++) {

      if(Character.isDigit(str.charAt(i))) {

        buffer.append(str.charAt(i));

      } else {
        Toolkit.getDefaultToolkit().beep();
      }

    }

    // Non-digits are dropped, each with a beep, so the count grows only by the digits actually
    // inserted.
    if((length = buffer.length()) > 0) {

      digitCount += length;
      super.insertString(offset, buffer.toString(), attr);
    }
  }

  public void remove(int offs, int len) throws BadLocationException {

    super.remove(offs, len);
    // The count is clamped at zero so that it never goes negative.
    digitCount = Math.max(digitCount - len, 0);
  }
}
