/*
 * Edits a ten-digit phone number split across three digit-only fields of 3, 3 and 4 digits.
 * setPhoneNumber left-pads the number to ten digits and spreads it over the fields. getPhoneNumber
 * zero-pads each field and joins the parts back into a long.
 */
package com.ixrabex.swing;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PhoneNumberPane extends JPanel {
    private JTextField areaCodeField;
    private JTextField numOneField;
    private JTextField numTwoField;

    public PhoneNumberPane() { this(0L); }

    public PhoneNumberPane(long phoneNumber) {

        super();

        setBorder(null);
        setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

        areaCodeField = ComponentFactory.createTextField(null, 30, false);
        areaCodeField.setDocument(new LimitedNumberDocument(3));

        numOneField   = ComponentFactory.createTextField(null, 30, false);
        numOneField.setDocument(new LimitedNumberDocument(3));

        numTwoField   = ComponentFactory.createTextField(null, 40, false);
        numTwoField.setDocument(new LimitedNumberDocument(4));

        add(new JLabel("( "));
        add(areaCodeField);
        add(new JLabel(" )"));
        add(Box.createHorizontalStrut(5));
        add(numOneField);
        add(Box.createHorizontalStrut(5));
        add(new JLabel("-"));
        add(Box.createHorizontalStrut(5));
        add(numTwoField);

        setPhoneNumber(phoneNumber);
    }

    public long getPhoneNumber() {
        String areaCode = areaCodeField.getText();
        String numOne=   numOneField.getText();
        String numTwo   = numTwoField.getText();
        StringBuffer buf = new StringBuffer(10);

        // Each part is left-padded with zeros to its width: area "12", first "345" and second
        // "6789" give "0123456789", which parses to 123456789. Three fields holding "" give
        // "0000000000" and so 0.
        if (areaCode!=null) buf.append("000".substring(Math.min(3, areaCode.length()))).append(areaCode);
        if (numOne!=null)   buf.append("000".substring(Math.min(3, numOne.length()))).append(numOne);
        if (numTwo!=null)   buf.append("0000".substring(Math.min(4, numTwo.length()))).append(numTwo);

        return (buf.length() == 0) ? 0L : Long.parseLong(buf.toString());
    }

    public void setPhoneNumber(long phoneNumber) {
        areaCodeField.setText(null);
        numOneField.setText(null);
        numTwoField.setText(null);
        if (phoneNumber > 0L) {
            String number = String.valueOf(phoneNumber);
            // Shorter numbers are padded to ten digits, while longer ones keep their length and
            // only the first ten digits are read. For example, 12345678901 fills 123, 456 and 7890
            // and drops the final 1.
            if (number.length() < 10) number = "0000000000".substring(number.length()) + number;
            int len = number.length();
            int i = 0;
            int j;

            j = (len >= 3) ? 3 : len;
            // Parsing to int drops leading zeros; setNumber restores them from the field's maximum
            // digit count, so "012" shows again as "012".
            setNumber(Integer.parseInt(new String(number.substring(i, i+j))), areaCodeField);
            if ((len-=3) <= 0) return;

            j = (len >= 3) ? 3 : len;
            setNumber(Integer.parseInt(new String(number.substring(i+=3, (j+i))  )), numOneField);
            if ((len-=3) <= 0) return;

            j = (len >= 4) ? 4 : len;
            setNumber(Integer.parseInt(new String(number.substring(i+=3, (j+i))  )), numTwoField);
        }
    }

    private static void setNumber(int number, JTextField field) {
        String numString = String.valueOf(number);
        // The cast requires the field's document to be a LimitedNumberDocument; any other document
        // throws ClassCastException.
        int diff = (((LimitedNumberDocument)field.getDocument()).getMaxDigits() - numString.length());

        if (diff > 0) {
            for (int i = 0; i < diff; ++i) {
                numString = '0' + numString;
            }
        }
        field.setText(numString);
    }
}
