/*
 * A mutable holder for one patch: its ID, the home it targets, whether it is a bundle and whether
 * it is auto, and the IDs of its bundle members.
 */
package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;

public class MapPatchEntry
{
	private boolean isBundle;
	private boolean isAuto;
 private String oracleHome;
 private String patchID;
 private ArrayList<String> bundleIds;

 /**
  * Both flags stay false and the other fields stay null until the setters run.
  */
 public MapPatchEntry(){}

 public MapPatchEntry(String patchID, String oracleHome, boolean isBundle, boolean isAuto, ArrayList<String> ids)
{
 this.isAuto = isAuto;
 this.isBundle = isBundle;
 this.oracleHome = oracleHome;
 this.patchID = patchID;
 // The list is kept by reference, so later changes made by the caller show here and through
 // getBundleIds.
 this.bundleIds=ids;
}

public void setBundle(boolean isBundle)
{
 this.isBundle = isBundle;
}

public boolean isBundle()
{
 return isBundle;
}

public void setAuto(boolean isAuto)
{
 this.isAuto = isAuto;
}

public boolean isAuto()
{
 return isAuto;
}

public void setOracleHome(String oracleHome)
{
 this.oracleHome = oracleHome;
}

public String getOracleHome()
{
 return oracleHome;
}

public void setPatchID(String patchID)
{
 this.patchID = patchID;
}

public String getPatchID()
{
 return patchID;
}

public void setBundleIds(ArrayList<String> bundleIds)
{
 this.bundleIds = bundleIds;
}

public ArrayList<String> getBundleIds()
{
 return bundleIds;
}

/**
 * Prints one field per line, and a null bundle list prints as null.
 */
public String toString()
{
	StringBuffer str = new StringBuffer();
	str.append("patch id      :" +this.patchID+"\n");
	str.append("bundle members: "+this.bundleIds+"\n");
	str.append("is bundle     :" +this.isBundle+"\n");
	str.append("is auto       :" +this.isAuto+"\n");
	str.append("oracle home   :" +this.oracleHome+"\n");
	return str.toString();
}
}
