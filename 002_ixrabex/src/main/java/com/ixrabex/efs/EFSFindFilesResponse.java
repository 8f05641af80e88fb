package com.ixrabex.efs;

/* message sent from server with details about file */
class EFSFindFilesResponse extends EFSResponse {
    int returnCount; // num of elements returned
    int remainingCount; // num of elements to get
    int fkey = 0; // file get key
    FileStat stats[]; // an array of file descriptions
    boolean isRecursive; // flag if this is a recursive search

    EFSFindFilesResponse(boolean isRecursive) {
	this.isRecursive = isRecursive;
    }

    @Override
    /* parse our returning data from server */
    void readData(EFSByteBuffer bb) {
	// remainingCount is read with readInt4 here. The stats array is sized from returnCount, so
	// zero gives an empty array.
	returnCount = bb.readInt2();
	remainingCount = bb.readInt4();
	fkey = bb.readInt1();
	stats = new FileStat[returnCount];
	for(int i = 0; i < returnCount; i++)
	    stats[i] = bb.readFileStat(isRecursive);
    }
}
