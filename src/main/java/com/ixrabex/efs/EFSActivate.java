/*
 * A request that carries an activation password, the username, the password, an encryption token
 * and an encryption key.
 */
package com.ixrabex.efs;

public class EFSActivate extends EFSRequest
{
private byte[] activationPassword;
private String username;
private String password;
private byte[] encryptionToken;
private byte[] carlosEncryptionKey;
	
public EFSActivate(byte[] activationPassword, String username, String password, byte[] encryptionToken)
{
super(9);
this.activationPassword = activationPassword;

this.username = username;
this.password = password;
this.encryptionToken = encryptionToken;
}

/**
 * Replaces the token passed to the constructor and sets the key. writeData emits both last, so
 * call this before the request is written.
 */
public void setEncryptionValues(byte[] encryptionToken, byte[] carlosEncryptionKey)
{
this.encryptionToken = encryptionToken;
this.carlosEncryptionKey = carlosEncryptionKey;
}

/**
 * Write order is fixed: the raw activation password bytes, the 1-length-prefixed username and
 * password, then the raw token and key bytes.
 */
@Override
void writeData(EFSByteBuffer bb)
{
	bb.write(activationPassword);
	bb.writeString1(username);
	bb.writeString1(password);
	bb.write(encryptionToken);
	bb.write(carlosEncryptionKey);
}
}
