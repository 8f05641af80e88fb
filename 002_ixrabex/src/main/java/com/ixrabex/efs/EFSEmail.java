/*
 * Request with code 10 that writes a type byte (fixed at 1), the message's character count, then
 * the text via writeString2.
 */
package com.ixrabex.efs;

public class EFSEmail
  extends EFSRequest {
  private int type = 1;
  private String msg;

  public EFSEmail(String msg) {
    super(10);
    this.msg = msg;
  }

  void writeData(EFSByteBuffer bBuf) {
    bBuf.writeInt1(type);
    bBuf.writeInt4(msg.length());
    bBuf.writeString2(msg);
  }
}
