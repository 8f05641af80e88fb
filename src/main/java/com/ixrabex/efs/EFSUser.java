/*
 * A user account with admin and modifiability flags, a list of shared users loaded on demand
 * through load(SELF or SHARED), saving from an EFSUserCache, and a lock state.
 */
package com.ixrabex.efs;

public interface EFSUser {

    public static final int SELF = 1;
    public static final int SHARED = 2;

    public boolean isAdmin();

    public boolean isModifiable();

    public int getSharedUserCount();

    public EFSUser getSharedUser(int index);

    public EFSUser[] getSharedUsers();

    public boolean haveSharesBeenLoaded();

    public boolean load(int type);

    public boolean save(EFSUserCache uc);

    public int getID();
    public String getName();
    public String getEmail();

    public boolean lock();
    public boolean unlock();
    public boolean isLocked();

}
