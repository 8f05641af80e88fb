/*
 * Reply with no body, so only the header's error ID carries information.
 */
package com.ixrabex.efs;

public class EFSDataEmptyResponse extends EFSResponse
{
	void readData(EFSByteBuffer bBuf){
	}
  public int getErrorID() {
    return header.errID;
  }

}
