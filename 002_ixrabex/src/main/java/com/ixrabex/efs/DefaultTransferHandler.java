/*
 * A transfer handler that ignores every progress callback and returns a newly allocated empty
 * array as its key.
 */
package com.ixrabex.efs;

import java.io.File;

class DefaultTransferHandler implements EFSFileTransferHandler
{
	public byte[] getKey()
	{
		return new byte[]{};
	}
	
	public void began(File localFile, EFSFile remoteFile)
	{
		
	}
	
	public void skipEntry(long seqID)
	{
	}
	
	public void skipChunk()
	{
		
	}
	
	public void transferred(int bytes, int dataOut)
	{
		
	}
	
	public void transferMark()
	{
		
	}
	
	public void finish()
	{
		
	}

	public void aborted()
	{		
	}
}
