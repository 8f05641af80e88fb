/*
 * Decodes one page of a user search. It reads the reply's count, remaining count and fkey, then a
 * flag, then that many user-cache records.
 */
package com.ixrabex.efs;

/*************************************************************************************************
 * Find Users Response
 *************************************************************************************************/
class EFSFindUsersResponse extends EFSResponse {

    // Properties
    // -----------------------------------------------------------------------------------------------------------------

    int fkey;
    int returnCount;
    int remainingCount;
    boolean isAccountLevelInfo;
    EFSUserCache[] stats;

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    void readData(final EFSByteBuffer in) {
        returnCount = in.readInt2();
        // Two bytes here, unlike the four-byte remaining count in file search replies.
        remainingCount = in.readInt2();
        fkey = in.readInt1();
        // Read once before the records and passed to readUserCache for each one, so it applies to
        // the whole page.
        isAccountLevelInfo = in.readBoolean();
        stats = new EFSUserCache[returnCount];
        for (int i = 0; i < returnCount; i++) {
            stats[i] = in.readUserCache(isAccountLevelInfo);
        }
    }

}
