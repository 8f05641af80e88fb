/*
 * Builds a type-18 request that opens a server path for reading, starting at a chunk entry number
 * that defaults to zero.
 */
package com.ixrabex.efs;

class EFSFileROpen extends EFSRequest {
    private String path;
    private int chunk_ent_num;

    public EFSFileROpen(String path) {
	this(path, 0);
    }

    public EFSFileROpen(String path, int chunk_ent_num) {
	super(18);
	this.path = path;
	this.chunk_ent_num = chunk_ent_num;
    }

    @Override
    void writeData(EFSByteBuffer bb) {
	bb.writePath(path);
	bb.writeInt2(chunk_ent_num);
    }
}
