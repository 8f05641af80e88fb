package com.ixrabex.efs;

/* message sent from server explaining requested chunk */
class EFSFileROpenResponse extends EFSResponse {
    int key; // file key
    int chunkEntrySize; // num of bytes in chunk entries
    int entryCount; // num of entries in chunk

    long origFileSize; // num of bytes in original file
    byte fsa[]; // file system attributes

    @Override
    /* read our file return data from server */
    void readData(EFSByteBuffer bb) {
	// Read in wire order: key, entry size, entry count, original size, then a length-prefixed
	// attribute block.
	key = bb.readInt1();
	chunkEntrySize = bb.readInt4();
	entryCount = bb.readInt2();
	origFileSize = bb.readInt8();
	// A zero length yields an empty attribute array.
	fsa = new byte[bb.readInt2()];
	bb.read(fsa, 0, fsa.length);
    }
}
