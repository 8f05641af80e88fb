/*
 * Declares an empty public class in the users package with no fields or methods.
 */
package com.ixrabex.ebk.users;

public class UserAccessControlPane
{

}
