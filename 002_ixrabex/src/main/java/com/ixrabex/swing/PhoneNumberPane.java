/*
 * Panel that edits a ten-digit phone number as "( AAA ) BBB - CCCC" in three digit-limited fields
 * holding 3, 3 and 4 digits, and converts it to and from a long. The constructor builds the fields
 * and then fills them through setPhoneNumber. getPhoneNumber zero-pads each field and joins them.
 * setPhoneNumber splits the number into fixed positions, and setNumber writes each part back
 * padded.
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

  public PhoneNumberPane() {
    this(0);
  }

  public PhoneNumberPane(long phoneNumber) {
    super();
    setBorder(null);
    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    areaCodeField = ComponentFactory.createTextField(null, 30, false);
    areaCodeField.setDocument(new LimitedNumberDocument(3));

    numOneField = ComponentFactory.createTextField(null, 30, false);
    numOneField.setDocument(new LimitedNumberDocument(3));

    numTwoField = ComponentFactory.createTextField(null, 40, false);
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


  /**
   * Each field is left-padded with zeros to its width before the parts are joined. Fields "12",
   * "345" and "6" give "012" + "345" + "0006", which parses to 123450006 because the leading zero
   * is lost in the long. An empty field adds only zeros.
   */
  public long getPhoneNumber() {

    String one = areaCodeField.getText();
    String two = numOneField.getText();
    String three = numTwoField.getText();

    StringBuffer num = new StringBuffer(10);

    if(one != null)
      num.append("000".substring(Math.min(3, one.length()))).append(one);

    if(two != null)
      num.append("000".substring(Math.min(3, two.length()))).append(two);

    if(three != null)
      num.append("0000".substring(Math.min(4, three.length()))).append(three);

    if(num.length() == 0)
      return 0;
    else
      return Long.parseLong(num.toString());
  }


  public void setPhoneNumber(long phoneNumber) {
    areaCodeField.setText(null);
    numOneField.setText(null);
    numTwoField.setText(null);

    // Zero or a negative number leaves all three fields blank.
    if(phoneNumber <= 0)
      return;

    String phoneStr = String.valueOf(phoneNumber);
    // Short numbers are left-padded to ten digits. For example, 5551234 becomes "0005551234",
    // which splits into 000, 555 and 1234. Digits beyond the tenth are not shown.
    if(phoneStr.length() < 10)
      phoneStr = "0000000000".substring(phoneStr.length()) + phoneStr;
    int length = phoneStr.length();
    int amt = Math.min(3, length);
    int number = Integer.parseInt(new String(phoneStr.substring(0, amt)));

    setNumber(number, areaCodeField);

    if((length -= 3) <= 0)
      return;

    amt = Math.min(3, length);
    number = Integer.parseInt(new String(phoneStr.substring(3, 3+amt)));
    setNumber(number, numOneField);

    if((length -= 3) <= 0)
      return;

    amt = Math.min(4, length);
    number = Integer.parseInt(new String(phoneStr.substring(6, 6+amt)));
    setNumber(number, numTwoField);
  }


  /**
   * The field's document must be a LimitedNumberDocument. Parsing to int drops leading zeros, so
   * they are added back up to the field's width, which turns 0 into "000". setText then passes
   * through the document's digit filter.
   */
  private static void setNumber(int number, JTextField field) {

    String numberStr = String.valueOf(number);
    int diff = ((LimitedNumberDocument)
                field.getDocument()).getMaxDigits() -
               numberStr.length();

    if(diff > 0) {
      for(int i = 0; i < diff; i++)
        numberStr = '0' + numberStr;
    }

    field.setText(numberStr);
  }
}
