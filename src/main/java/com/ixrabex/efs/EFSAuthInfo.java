/*
 * Credentials and tokens used for authentication. The username and password are settable, and the
 * getters return the tokens, the activation password and a mode value.
 */
package com.ixrabex.efs;

public interface EFSAuthInfo
{
	abstract void setUsername(String username);
	abstract void setPassword(String password);
	abstract public String getUsername();
	abstract public String getPassword();
	abstract public byte[] getEncryptionToken();
	abstract public byte[] getMachineToken();
	abstract public byte[] getActivationPassword();
	abstract public int getMode();
}
