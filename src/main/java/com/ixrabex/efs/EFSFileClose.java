/*
 * Request that closes an open server file handle, sending only its key.
 */
package com.ixrabex.efs;

class EFSFileClose extends EFSRequest {
	private int key;

    public EFSFileClose(int key) {
		super(13);
		this.key = key;
    }

    void writeData(EFSByteBuffer buf) {
		buf.writeInt1(this.key);
    }
}
