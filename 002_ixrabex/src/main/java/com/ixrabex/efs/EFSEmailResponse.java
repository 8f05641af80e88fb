/*
 * Reply without a body; toString shows only its error ID.
 */
package com.ixrabex.efs;

class EFSEmailResponse
  extends EFSResponse {

  void readData(EFSByteBuffer bBuf) {
  }

  public String toString(){
    return getClass().getName() +
      "[Err=" + getErrorID() + "]";
  }
}
