/*
 * An account user with admin rights. It deletes and creates users through EFSMgnt requests and
 * builds each shared user as an admin or a plain account user according to a privilege bit.
 */
package com.ixrabex.efs;

public class EFSAdminUser extends EFSAccountUser 
{
   public EFSAdminUser(EFSSession session)
   {
      super(session);
   }
   
   public boolean isAdmin() { return true; }
   public boolean deleteUser(int id){  
	   try
	   {
		   	EFSMgnt request = new EFSMgnt();
		   	request.deleteUser(id);
	       	EFSMgntResponse response = new EFSMgntResponse(request);
	       	this.session.sendRequest(request, response);
	       	
	       	// Success means an error id of 0. Clearing sharedUsers then makes the next
	       	// getSharedUsers call reload the list.
	       	if (response.header.errID == 0 )
	       		this.sharedUsers = null;
	       	return response.header.errID == 0;
	   }
	   catch(EFSException e)
	   {
		   e.printStackTrace();
	   }
	   return false;
   }
   public int createUser(EFSUserCache cache) 
   {  
	   EFSMgnt request = new EFSMgnt();
	   request.createUser(cache, this.session.getAccountID());
       
       EFSMgntResponse response = new EFSMgntResponse(request);
       
       try
       {
    	   this.session.sendRequest(request, response);
    	   return response.getNewUserID();
       }
       catch(EFSException e)
       {
    	   e.printStackTrace();
       }
       // On an exception the error id is returned negated; for example, error 4 gives -4.
       return -response.getErrorID();
   }
   
   protected EFSUser createSharedUser(EFSSession session, int privs)
   {
   	   // privs 3 has the low bit set and yields an admin; privs 2 yields an account user.
   	   if ( (privs & 0x01) != 0 )
   	       return new EFSAdminUser(session);
   	   return new EFSAccountUser(session);
   }
}
