package com.ixrabex.efs;

/* message sent from server after a file write */
class EFSFileWriteResponse extends EFSResponse {
    int bytesWritten;

    @Override
    /* read our file return data from server */
    void readData(EFSByteBuffer bb) {
	// Only a byte count is read; EFSFileBackup never looks at it.
	bytesWritten = bb.readInt2();
    }
}
