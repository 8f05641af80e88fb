package com.ixrabex.efs;

import com.ixrabex.util.Str;

/*************************************************************************************************
 * Find Users
 *************************************************************************************************/
class EFSFindUsers extends EFSRequest {

    /**
     * Find Users Request
     *
     * @param userID    userid used for index search
     * @param allUsers  True to enable multiuser search
     */
    EFSFindUsers(int userID, boolean allUsers) {
        super(16);
        this.userID = userID;
        // flgs starts at 0, so after construction only bit 0x01 can be set.
        setMultiSearchEnabled(allUsers);
    }

    // Properties
    // -----------------------------------------------------------------------------------------------------------------

    int fkey = 0;
    private int flgs;
    private int userID;
    private String uname;
    private String email;
    private int statusID;
    private String fname;
    private String lname;

    // Methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Set multiuser mode
     * @param value True for multiuser mode; false for single user mode
     */
    void setMultiSearchEnabled(boolean value) {
        if (value) {
            // Bit 0x01 marks multiuser mode, and property bits 0x02 through 0x20 are added on top
            // of it. Clearing 0x01 leaves the property bits set, but writeData ignores them while
            // 0x01 is clear.
            flgs |= 0x01;
        } else {
            flgs &= ~0x01;
        }
    }

    /**
     * Adds a property value to a multiuser search
     *
     * @param flg   Flag identifying the property to set
     * @param value Value for a multiuser search. Null or empty is ignored.
     */
    void addPropertySearch(int flg, Object value) {
        // Does nothing unless multiuser mode is on, so enable it before adding properties.
        if ((flgs & 0x01) != 0) {
            // Only null and empty strings count as unset. Any other value, such as an Integer 0,
            // is kept.
            boolean valueIsUnset = value == null
                || value instanceof String && Str.isEmpty((String) value);
            if (!valueIsUnset) {
                String sval = value.toString();
                switch (flg) {
                    case 0x02:
                        // A value that is not an Integer throws ClassCastException here.
                        statusID = (Integer) value;
                        break; // Status Flags
                    case 0x04:
                        uname = sval;
                        break; // Username
                    case 0x08:
                        email = sval;
                        break; // Email
                    case 0x10:
                        fname = sval;
                        break; // First Name
                    case 0x20:
                        lname = sval;
                        break; // Last Name
                    default:
                        // An unknown flag, or a combined flag such as 0x06, returns before any bit
                        // is set.
                        return;
                }
                // Setting the same flag again overwrites the stored value, and the bit stays set.
                flgs |= flg;
            }
        }
    }

    // Standard Methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    void writeData(EFSByteBuffer ebuf) {
        ebuf.writeInt1(fkey);
        // Values follow flgs in a fixed order that is not bit order: username, email, status,
        // first name, last name. Status (0x02) is written after email (0x08).
        if (fkey == 0) {
            ebuf.writeInt4(userID);
            if ((flgs & 0x01) != 0) {
                ebuf.writeInt1(flgs);
                if ((flgs & 0x04) != 0) {
                    ebuf.writeString1(uname);
                }
                if ((flgs & 0x08) != 0) {
                    ebuf.writeString1(email);
                }
                if ((flgs & 0x02) != 0) {
                    ebuf.writeInt1(statusID);
                }
                if ((flgs & 0x10) != 0) {
                    ebuf.writeString1(fname);
                }
                if ((flgs & 0x20) != 0) {
                    ebuf.writeString1(lname);
                }
            } else {
                // In single-user mode, one zero byte takes the place of flgs.
                ebuf.writeInt1(0); // No parameters
            }
        }
    }

}
