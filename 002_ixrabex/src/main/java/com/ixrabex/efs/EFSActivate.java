/*
 * An activation request that writes the activation password bytes, then the user name and password
 * as String1 values, then the encryption token and a second key, in that order.
 */
package com.ixrabex.efs;

public class EFSActivate extends EFSRequest
{
	private byte[] activationPassword;
	private String username;
	private String password;
	private byte[] encryptionToken;
	private byte[] carlosEncryptionKey;

	public EFSActivate(byte[] activationPassword, String username,
                      String password, byte[] encryptionToken)
	{
	   super(9);

	   this.activationPassword = activationPassword;
	   this.username = username;
	   this.password  = password;
	   this.encryptionToken      = encryptionToken;
	}

  /**
   * Replaces the token given to the constructor. The key written last is assigned only here, so
   * call this before the request is written.
   */
  public void setEncryptionValues(byte[] token, byte[] encryptKey)
  {
     this.encryptionToken = token;
     this.carlosEncryptionKey = encryptKey;
  }

	void writeData(EFSByteBuffer buffer)
	{
      buffer.write(this.activationPassword);
	   buffer.writeString1(this.username);
	   buffer.writeString1(this.password);
      buffer.write(this.encryptionToken);
      buffer.write(this.carlosEncryptionKey);
	}
}
