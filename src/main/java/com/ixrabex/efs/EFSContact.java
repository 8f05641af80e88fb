/*
 * Contact details for a user, read from and written to an EFSByteBuffer in the same field order.
 * Two contacts are equal when all five fields match.
 */
package com.ixrabex.efs;

import com.ixrabex.util.Str;

public class EFSContact
{
   String firstname = null;
   String lastname  = null;
   long phone = 0;
   long fax   = 0;
   String email;

   EFSContact()
   {
   }

   /**
    * Email is not checked, and a phone or fax of 0 or below counts as unset.
    */
   boolean hasValues()
   {
      return firstname != null || lastname != null || phone > 0 || fax > 0;
   }

   /**
    * The order here must match readData: first name, last name, phone, fax, email.
    */
   void writeData(EFSByteBuffer buffer)
   {
      buffer.writeString1(firstname);
      buffer.writeString1(lastname);

      buffer.writeLong(phone);
      buffer.writeLong(fax);
      buffer.writeString1(email);
   }

   void readData(EFSByteBuffer buffer)
   {
      firstname = buffer.readString1();
      lastname  = buffer.readString1();
      // Phone and fax are read with readInt8, which pairs with the writeLong calls in writeData.
      phone     = buffer.readInt8();
      fax       = buffer.readInt8();
      email     = buffer.readString1();
   }

   public String getFirstname()
   {
      return firstname;
   }

   public void setFirstname(String firstname)
   {
      this.firstname = firstname;
   }

   public String getLastname()
   {
      return lastname;
   }

   public void setLastname(String lastname)
   {
      this.lastname = lastname;
   }

   public long getPhone()
   {
      return phone;
   }

   public void setPhone(long phone)
   {
      this.phone = phone;
   }

   public long getFax()
   {
      return fax;
   }

   public void setFax(long fax)
   {
      this.fax = fax;
   }

   public String getEmail()
   {
      return email;
   }

   public void setEmail(String email)
   {
      this.email = email;
   }

   public boolean equals(Object obj)
   {
      if ( obj == null || obj instanceof EFSContact == false )
         return false;

      EFSContact contact1 = this;
      EFSContact contact2 = (EFSContact)obj;

      return (Str.equals(contact1.firstname, contact2.firstname) &&
              Str.equals(contact1.lastname, contact2.lastname) &&
              contact1.phone == contact2.phone &&
              contact1.fax == contact2.fax &&
              Str.equals(contact1.email, contact2.email));
   }

   public int hashCode()
   {
      // Sums the hashes of the three strings, counting null as 0, plus half of each number cast to
      // int; for example, phone 10 adds 5.
      return hash(firstname) +
             hash(lastname) +
             hash(email) + (int)(phone/2) + (int)(fax/2);
   }

   private static int hash(String s)
   {
      return s == null ? 0 : s.hashCode();
   }
}
