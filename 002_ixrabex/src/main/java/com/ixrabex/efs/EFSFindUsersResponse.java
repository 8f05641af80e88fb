package com.ixrabex.efs;

/* message sent from server with details about users */
class EFSFindUsersResponse extends EFSResponse {
    int returnCount; // num of elements returned
    int remainingCount; // num of elements not returned
    int fkey; // the set key, 0 if done
    EFSUserCache stats[]; // an array of user descriptions
    boolean isAccountLevelInfo; // flag if this is user account information

    @Override
    /* parse our returning data from server */
    void readData(EFSByteBuffer bb) {
	// Unlike file search, remainingCount here is read with readInt2. The account-level flag comes
	// before the entries and decides how each one is parsed.
	returnCount = bb.readInt2();
	remainingCount = bb.readInt2();
	fkey = bb.readInt1();
	isAccountLevelInfo = bb.readBoolean();
	stats = new EFSUserCache[returnCount];
	for(int i = 0; i < returnCount; i++)
	    stats[i] = bb.readUserCache(isAccountLevelInfo);
    }
}
