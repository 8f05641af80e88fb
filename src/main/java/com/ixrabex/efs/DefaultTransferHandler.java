/*
 * A transfer handler whose callbacks all do nothing and whose key is an empty byte array.
 */
package com.ixrabex.efs;

import java.io.File;

class DefaultTransferHandler implements EFSFileTransferHandler
{
	/**
	 * Returns a new zero-length array on each call rather than null.
	 */
	@Override
	public byte[]	getKey()
	{
		return new byte[0];
	}
	
	@Override
	public void began(File localFile, EFSFile ec)
	{
	}
	
	@Override
	public void skipEntry(long bytesRead)
	{
	}

	@Override
	public void skipChunk()
	{
	}
	
	@Override
	public void transferred(int bytes, int file_length)
	{
	}

	@Override
	public void transferMark()
	{
	}

	@Override
	public void finish()
	{
	}

	@Override
	public void aborted()
	{
	}
}
