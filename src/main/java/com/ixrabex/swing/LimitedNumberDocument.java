/*
 * Plain text document that accepts only digits, up to maxDigits of them. It keeps a running
 * digitCount that insertString raises and remove lowers, and getValue parses the whole text as an
 * int.
 */
package com.ixrabex.swing;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedNumberDocument extends PlainDocument {

    private int maxDigits;
    private int digitCount = 0;

    public LimitedNumberDocument(int maxDigits) {
        super();
        this.maxDigits = maxDigits;
    }

    public int getValue() {
        int ret = 0;
        try {
            int len = getLength();
            if (len > 0) {
                // Any parse failure, such as a value beyond int range, is swallowed by the empty
                // catch and leaves ret at 0; an empty document also yields 0.
                ret = Integer.parseInt(getText(0, len));
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public int getMaxDigits() { return maxDigits; }

    public void insertString(int offset, String  str,
                             AttributeSet attr) throws BadLocationException {
        // Already full, beep
        if(digitCount > this.maxDigits) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        if (str == null) return;

        int len = str.length();

        if (len == 0) return;

        // Too much data for max digits, truncate
        if ((digitCount + len) > this.maxDigits) {
            // Input is cut to the remaining room before non-digits are filtered out: with
            // maxDigits 3, digitCount 1 and "4a56", len becomes 2, so only "4a" is examined and
            // just "4" is inserted.
            len = maxDigits - digitCount;
            if (len <= 0) return;
        }

        // Check for other than digits
        StringBuffer s = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            if (Character.isDigit(str.charAt(i))) {
                s.append(str.charAt(i));
            }
            // Not a digit, beep.
            else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
        if ((len = s.length()) > 0) {
            digitCount += len;
            super.insertString(offset, s.toString(), attr);
        }
    }

    public void remove(int offs, int len) throws BadLocationException {
        super.remove(offs, len);
        // Subtracts the removed length, clamped at zero so the count never goes negative.
        digitCount = Math.max(digitCount - len, 0);
    }
}
