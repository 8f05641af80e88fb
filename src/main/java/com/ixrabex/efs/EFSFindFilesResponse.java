/*
 * Decodes one page of a file search. It reads how many stats this reply holds, how many remain,
 * and fkey, then reads that many FileStat records.
 */
package com.ixrabex.efs;

/*************************************************************************************************
 * Find Files Response
 *************************************************************************************************/
@SuppressWarnings("WeakerAccess")
class EFSFindFilesResponse extends EFSResponse {

    // Constructors
    // -----------------------------------------------------------------------------------------------------------------

    EFSFindFilesResponse(boolean recursive) {
        // Fixed at construction and passed to readFileStat for every record, so it selects how
        // each record on the page is read.
        this.isRecursive = recursive;
    }

    // Properties
    // -----------------------------------------------------------------------------------------------------------------

    int fkey = 0;
    boolean isRecursive;
    int returnCount;
    int remainingCount;
    FileStat[] stats;

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    void readData(final EFSByteBuffer in) {
        this.returnCount = in.readInt2();
        this.remainingCount = in.readInt4();
        this.fkey = in.readInt1();
        // A returnCount of zero leaves an empty array rather than null.
        this.stats = new FileStat[returnCount];
        for (int i = 0; i < returnCount; i++) {
            stats[i] = in.readFileStat(isRecursive);
        }
    }

}
