/*
 * Holds user fields to edit, each either set or unset, where unset means null for strings and -1
 * for numbers. Setters check their input and return false, leaving the field as it was, when the
 * check fails. contains and clear(int) take the field constants to test or unset a single field.
 * copyTo pushes the values into an AbstractEFSUser, and the account fields only into an
 * EFSAccountUser.
 */
package com.ixrabex.efs;

import com.ixrabex.util.Str;

public class EFSUserCache {

    /**
     * Field codes for contains and clear(int); contains reports an unlisted code as absent, and
     * clear(int) ignores it.
     */
    public static final int USERNAME = 0x0001;
    public static final int FIRSTNAME = 0x0002;
    public static final int LASTNAME = 0x0003;
    public static final int EMAIL = 0x0004;
    public static final int PHONE = 0x0006;
    public static final int FAX = 0x0007;
    public static final int HISNUM = 0x0008;
    public static final int PASSWORD = 0x0009;
    int id;
    String username;
    String email;
    int statusID;
    int hisnum;
    String firstname;
    String lastname;
    long phone;
    long fax;
    int privs;
    String password;

    /**
     * Marks id, statusID and privs as -1; clear() then unsets the editable fields.
     */
    EFSUserCache() {
        statusID = privs = id = -1;
        clear();
    }

    /**
     * A negative id throws IllegalArgumentException; statusID and privs are taken as given.
     */
    public EFSUserCache(int id, int statusID, int privs) {
        if (id < 0) {
            throw new IllegalArgumentException("id must be >= 0");
        }

        setID(id);
        setStatusID(statusID);
        setPrivs(privs);

        clear();
    }

    void copyTo(EFSUser u) {
        if (u instanceof AbstractEFSUser) {
            copyTo((AbstractEFSUser) u);
        }
    }

    public boolean isAdminCache() {
        return false;
    }

    /**
     * Each field is copied as it stands, including null or -1 for unset ones; password is not
     * copied.
     */
    private void copyTo(AbstractEFSUser u) {
        u.id = id;
        u.username = username;
        u.email = email;

        if (u instanceof EFSAccountUser) {
            EFSAccountUser au = (EFSAccountUser) u;

            au.statusID = statusID;
            au.hisnum = hisnum;
            au.firstname = firstname;
            au.lastname = lastname;
            au.phone = phone;
            au.fax = fax;
            au.privs = privs;
        }
    }

    void setID(int uid) {
        id = uid;
    }

    void setStatusID(int sid) {
        statusID = sid;
    }

    void setPrivs(int p) {
        privs = p;
    }

    public boolean setName(String name) {
        // An empty name, or one EFS.isValidUsername rejects, leaves username unchanged.
        if ((Str.isEmpty(name) == true) || (EFS.isValidUsername(name) == false)) {
            return false;
        }
        username = name;
        return true;
    }

    public boolean setPassword(String password) {
        if ((Str.isEmpty(password) == true) || (EFS.isValidPassword(password) == false)) {
            return false;
        }
        this.password = password;
        return true;
    }

    public boolean setEmail(String email) {
        if (Str.isEmail(email) == false) {
            return false;
        }
        this.email = email;
        return true;
    }

    public boolean setHisnum(int hisnum) {
        // The accepted range is 1 to 65535; 0 or 65536 returns false.
        if ((hisnum <= 0) || (hisnum > 65535)) {
            return false;
        }
        this.hisnum = hisnum;
        return true;
    }

    public boolean setFirstname(String firstName) {
        // null becomes an empty string, so contains(FIRSTNAME) turns true even for a null
        // argument.
        firstname = (firstName == null) ? "" : firstName;
        return true;
    }

    public boolean setLastname(String lastName) {
        lastname = (lastName == null) ? "" : lastName;
        return true;
    }

    public boolean setPhone(long phone) {
        if (EFS.isValidFax(phone) == false) {
            return false;
        }
        this.phone = phone;
        return true;
    }

    public boolean setFax(long fax) {
        if (EFS.isValidFax(fax) == false) {
            return false;
        }
        this.fax = fax;
        return true;
    }

    public boolean isEmpty() {
        // True only when every editable field is unset; id, statusID and privs are not considered.
        return ((phone == -1) && (fax == -1) && (hisnum == -1) && (username == null) && (firstname == null) && (lastname == null) && (email == null) && (password == null));
    }

    public boolean contains(int field) {
        boolean b;
        switch (field) {
        case USERNAME:
            b = (username != null);
            break;
        case FIRSTNAME:
            b = (firstname != null);
            break;
        case LASTNAME:
            b = (lastname != null);
            break;
        case EMAIL:
            b = (email != null);
            break;
        case PHONE:
            b = (phone != -1);
            break;
        case FAX:
            b = (fax != -1);
            break;
        case HISNUM:
            b = (hisnum != -1);
            break;
        case PASSWORD:
            b = (password != null);
            break;
        default:
            b = false;
        }
        return b;
    }

    public void clear(int field) {
        switch (field) {
        case USERNAME:
            username = null;
            break;
        case FIRSTNAME:
            firstname = null;
            break;
        case LASTNAME:
            lastname = null;
            break;
        case EMAIL:
            email = null;
            break;
        case PHONE:
            phone = -1;
            break;
        case FAX:
            fax = -1;
            break;
        case HISNUM:
            hisnum = -1;
            break;
        case PASSWORD:
            password = null;
            break;
        }
    }

    /**
     * id, statusID and privs keep their values.
     */
    public void clear() {
        username = null;
        email = null;
        hisnum = -1;
        firstname = null;
        lastname = null;
        password = null;
        phone = fax = -1;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public int getStatusID() {
        return statusID;
    }

    public int getHisnum() {
        return hisnum;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public long getPhone() {
        return phone;
    }

    public long getFax() {
        return fax;
    }

    public int getPrivs() {
        return privs;
    }

}
