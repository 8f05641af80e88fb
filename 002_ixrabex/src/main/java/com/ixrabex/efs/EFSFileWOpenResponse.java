package com.ixrabex.efs;

/* message sent from server explaining requested chunk */
class EFSFileWOpenResponse extends EFSResponse {
    int key; // file key
    int checksumCount; // num of checksums in chunk
    int entryCount; // global entry count in chunk
    int entrySize; // long entry size

    @Override
    /* read our file return data from server */
    void readData(EFSByteBuffer bb) {
	// Wire order differs from field order: entrySize is read before entryCount.
	key = bb.readInt1();
	checksumCount = bb.readInt2();
	entrySize = bb.readInt4();
	entryCount = bb.readInt2();
    }
}
