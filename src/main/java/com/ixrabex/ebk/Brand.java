/*
 * Picks one branding profile when the class is first loaded and publishes it through public static
 * fields that other code reads. The static block first sets at most one brand flag by looking for
 * substrings in the update URL from EBKEdition. It then sets EDITION, fills the names, root folder
 * and contact strings for the matched brand, and falls back to a default profile when nothing
 * matches. AGENT_WINDOW_TITLE is built last, so EDITION and the names must already be set.
 */
package com.ixrabex.ebk;

public class Brand
{

  /**
   * At most one of these flags becomes true; if all stay false, the default profile is used.
   */
  public static boolean isBoom   = false;
  public static boolean isIgnition = false;
  public static boolean isOffsiteVaults = false;
  public static boolean isBackupNow = false;
  public static boolean isDocuBin = false;

  public static String LWRNAME = "";
  public static String NAME = "";
  public static String UPRNAME = "";
  public static String ROOTFOLDER = "";

  public static String EMAIL = "";
  public static String WEBSITE = "";
  public static String TITLE = "";
  public static String ADDRESS = "";
  public static String CITYSTATEZIP = "";
  public static String PHONE = "";

  public static String EDITION = "";
  /**
   * Null here means the title is still unset, and the last step of the static block checks for
   * that.
   */
  public static String AGENT_WINDOW_TITLE = null;

  public static String COPYNAME = "ixraBex, LLC.";

  static
    {
      // If this returns null, the indexOf call below throws, and class initialization fails.
      String updateurl = EBKEdition.getUpdateURL();
	// The first match wins, so a URL containing both "boomarang" and "backupnow" counts only as
	// Boomarang.
	if (updateurl.indexOf("boomarang") != -1)
	  isBoom = true;
	else if( updateurl.indexOf("ignition")   != -1 || updateurl.indexOf("ey.net") != -1)
	  isIgnition = true;
	else if (updateurl.indexOf("offsitevaults") != -1)
	  isOffsiteVaults = true;
	else if (updateurl.indexOf("backupnow") != -1)
	  isBackupNow = true;
	else if (updateurl.indexOf("docubin") != -1)
	  isDocuBin = true;

	// This runs before the brand blocks because the window title is built from EDITION.
	if (EBKEdition.isServerEdition())
	{
	  EDITION = "(Server Edition)";	
	}
	else
	{
	  EDITION = "(Standard Edition)";
	}

	if (isBoom)
	{
	  LWRNAME = "boomarang";
	  NAME = "Boomarang";
	  UPRNAME = "BOOMARANG";
	  ROOTFOLDER = "My Backup";

	  EMAIL = "support@vendor-a.example";
	  WEBSITE = "http://www.vendor-a.example";
	  TITLE = "Boomarang Backup";
	  ADDRESS = "100 Sample Street, Suite 1";
	  CITYSTATEZIP = "Sampletown, ST 00001";

	  PHONE = "555-555-0101";
	}
	else if (isIgnition)
	{
	  LWRNAME = "ignition";
	  NAME = "Ignition";
	  UPRNAME = "IGNITION";
	  ROOTFOLDER = "My Backup";

	  EMAIL = "helpdesk@vendor-b.example";
	  WEBSITE = "http://www.vendor-b.example";
	  TITLE = "Ignition Online Backup";
	  ADDRESS = "200 Sample Street, 2nd Floor";
	  CITYSTATEZIP = "Sampletown ST00002";

	  PHONE = "555-555-0102";
	}
	else if (isOffsiteVaults)
	{
	  LWRNAME = "offsitevaults";
	  NAME = "Offsite Vaults";
	  UPRNAME = "OFFSITEVAULTS";
	  ROOTFOLDER = "My Vault";

	  EMAIL = "ceo@vendor-c.example";
	  WEBSITE = "http://www.vendor-c.example";
	  TITLE = "Offsite Vaults Encrypted Backup";
	  ADDRESS = "P. O. Box 0003";
	  CITYSTATEZIP = "Sampletown, ST 00003";
	  PHONE = "555-555-0103";
	}
    else if (isBackupNow)
    {
      LWRNAME = "backupnow";
      NAME = "BackupNow";
      UPRNAME = "BACKUPNOW";
      ROOTFOLDER = "My Backup";

      EMAIL = "support@vendor-d.example";
      WEBSITE = "http://www.vendor-d.example";
      TITLE = "BackupNow";
      ADDRESS = "400 Sample Street Suite 4";
      CITYSTATEZIP = "Sampletown ST 00004";
      PHONE = "555-555-0104";
    }
    else if (isDocuBin)
	{
	  // Only this branch overrides the default COPYNAME.
	  COPYNAME = "DocuBin";
	  LWRNAME = "docubin";
	  NAME = "DocuBin";
	  UPRNAME = "DOCUBIN";
	  ROOTFOLDER = "My Backup Bin";

	  EMAIL = "support@vendor-e.example";
	  WEBSITE = "http://www.vendor-e-web.example";
	  TITLE = "DocuBin Backup";
	  ADDRESS = "";
	  CITYSTATEZIP = "";
	  PHONE = "";
	}
	else
	{
	  LWRNAME = "ixrabex";
	  NAME = "ixraBex";
	  UPRNAME = "IXRABEX";
	  ROOTFOLDER = "My Silo";

	  EMAIL = "support@vendor-f.example";
	  WEBSITE = "http://www.vendor-f.example";
	  TITLE = "ixraBex Backup";
	  ADDRESS = "600 Sample Street Suite 6";
	  CITYSTATEZIP = "Sampletown, ST 00006";

	  PHONE = "555-555-0106";

	  // The default brand uses the mixed-case NAME, giving "ixraBex Backup Agent (Standard
	  // Edition)".
	  AGENT_WINDOW_TITLE = NAME + " Backup Agent " + EDITION;	
	}

	// Every other brand reaches here with a null title and gets LWRNAME, for example "boomarang
	// Backup Agent (Server Edition)".
	if (AGENT_WINDOW_TITLE == null)
	{
	  AGENT_WINDOW_TITLE = LWRNAME + " Backup Agent " + EDITION;	
	}
    }
}
