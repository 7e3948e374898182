/*
 * Groups a system patch's ID and location with its sub patches, and counts as applicable when any
 * sub patch is APPLICABLE. The array getters return new arrays over the same SubPatch objects, so
 * marks SysPatchUtil sets through them change this patch. clone copies each sub patch, and
 * equality is by identity.
 */
package oracle.opatchauto.oms.syspatchrep;

import java.util.ArrayList;
import java.util.List;

public class SystemPatch implements Cloneable {

	/**
	 * The constructor replaces this with the caller's list itself, so later changes to that list
	 * show here.
	 */
	private List<SubPatch>	subPatchList = new ArrayList<SubPatch>();
	/**
	 * The shallow clone leaves this list shared between the original and the copy.
	 */
	private List<SystemPatch>  dependsOn = new ArrayList<SystemPatch>();
	private String	eSysPatchID;
	private String  sysPatchLocation; 
	private boolean isBitOnly;


	private SystemPatch() {  }
	
	public SystemPatch(String eSysPatchID, String sysPatchLocation, List<SubPatch> subPatchList) {
		this.eSysPatchID = eSysPatchID;
		this.sysPatchLocation = sysPatchLocation;
		this.subPatchList = subPatchList;		
	}

	public String getSysPatchID() {
		return eSysPatchID;
	}

	public SubPatch[] getSubPatchList() { 
		SubPatch[] patchList = new SubPatch[subPatchList.size()];
		subPatchList.toArray(patchList);
		return patchList;
	}
	
	public boolean isApplicable() {
		SubPatch[] patchList = getSubPatchList();
		for (int i = 0; i < patchList.length; i++) {
			// Stops at the first APPLICABLE sub patch; an empty list gives false.
			if (patchList[i].getApplicableStatus()==Applicability.APPLICABLE) {
				return true;
			}
		}
		return false;
	}
	
	public void setBitOnly(boolean isBitOnly) {
		this.isBitOnly = isBitOnly;
	}
	
	public boolean isBitOnly() {
		return isBitOnly;
	}

	public SystemPatch[] getDependsOn() { 
		SystemPatch[] dependList = new SystemPatch[dependsOn.size()];
		dependsOn.toArray(dependList);
		return dependList;
	}
	
	public String getLocation() {
		return sysPatchLocation;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SystemPatch sp = (SystemPatch) super.clone();
		sp.eSysPatchID = eSysPatchID;
		sp.sysPatchLocation = sysPatchLocation;
		List<SubPatch> subList = new ArrayList<SubPatch>();
		// Each SubPatch clone also clones its OHRep, so a sub patch without one makes this throw
		// NullPointerException.
		for (SubPatch sub : subPatchList) {
			SubPatch subClone = (SubPatch) sub.clone();
			subList.add(subClone);
		}
		sp.subPatchList = subList;
		return sp;
	}
	
	public boolean equals(Object o) {
		// Two objects with the same ID stay distinct as map keys and list entries, as
		// checkCircularDependencies relies on.
		return this == o;
	}

	public int hashCode() {
		// Any constant hash agrees with identity equality; here every patch with an ID hashes to 0
		// and the rest to 1.
		if (eSysPatchID != null) {
			return 0;
		} else {
			return 1;
		}
	}
	public String toString() {
		StringBuffer buff = new StringBuffer("");
		buff.append("System Patch: [ID = "+eSysPatchID+", Location = "+sysPatchLocation+"]");
		for (SubPatch sp:subPatchList) {
			buff.append(sp.toString());
		}
		return buff.toString();
	}
}
