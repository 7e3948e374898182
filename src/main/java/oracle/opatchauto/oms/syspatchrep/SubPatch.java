/*
 * Wraps one OPatchPatch with the state that decides whether it gets applied: an Applicability
 * flag, a reason string, a serial number, and the component and Oracle home it targets.
 * SysPatchUtil sets the flag and reason by comparing sub patches, and SystemPatch groups them.
 * Equality uses the wrapped patch plus its creation time, which is what SysPatchUtil's list
 * lookups rely on.
 */
package oracle.opatchauto.oms.syspatchrep;

import java.util.Date;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.invoperation.OMSInstalledComponent;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class SubPatch implements Cloneable {
	private OHRep 			rep;
	private OPatchPatch 	patch = null;

	/**
	 * Starts NOT_APPLICABLE, so a sub patch stays out until something sets it APPLICABLE.
	 */
	private Applicability 	applicableStatus = Applicability.NOT_APPLICABLE;
	/**
	 * -1 means no serial number; compareBugList reads -1 on the other patch as a patch already in
	 * the Oracle home.
	 */
	private int 			serialCount = -1;
	/**
	 * Reason text shown with the status; SysPatchUtil replaces it with texts such as "Identical to
	 * (n)" or "Subset of (n)".
	 */
	private String			statusStr = "Plugin not deployed";
	private OMSInstalledComponent comp = null;

	private SubPatch() {  }

	public SubPatch(OPatchPatch patch) {
		this.patch = patch;
	}

	public void setComponent(OMSInstalledComponent comp) {
		this.comp = comp;
	}

	public OMSInstalledComponent getComponent() {
		return comp;
	}
	
	public void setSerialCount(int serialCount) {
		this.serialCount = serialCount;
	}
	
	public int getSerialCount() {
		return serialCount;
	}

	public void setOHRep(OHRep rep) {
		// Stores a clone, so the caller's OHRep stays separate; a null rep throws
		// NullPointerException from the clone call, and the catch falls back to sharing the given
		// object.
		try {
			this.rep = (OHRep) rep.clone();
		} catch (CloneNotSupportedException e) {
			this.rep = rep;
		}
	}

	public String getSubPatchID() {
		return patch.getPatchId();
	}

	public String getSubPatchLocation() {
		return patch.getPatchLocation();
	}

	public OPatchPatch getOPatchPatch() {
		return patch;
	}
        public boolean isApplicable()
	{
		// True only for APPLICABLE, the single value besides NOT_APPLICABLE.
		if (getApplicableStatus()==Applicability.APPLICABLE)
			return true;
		return false;
	}
	public OHRep getOHRelationship() {
		return rep;
	}

	public void setApplicableStatus(Applicability obj) {
		applicableStatus = obj;
	}

	public Applicability getApplicableStatus() {
		return this.applicableStatus;
	}
	
	public String getApplicableStatusAsStr() {
		return statusStr;
	}
	
	public void setApplicableStatusAsStr(String statusStr) {
		this.statusStr = statusStr;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SubPatch sp = (SubPatch) super.clone();
		sp.patch = patch;
		// rep must be set, or this call throws NullPointerException; patch stays shared between
		// both copies.
		sp.rep = (OHRep) rep.clone();
		return sp;
	}

	/**
	 * Hashes by the wrapped patch, matching equals, which needs equal patches; with no patch,
	 * equals is always false.
	 */
	public int hashCode() {
		if (patch != null) {
			return patch.hashCode();
		} else {
			return 1;
		}
	}
	
	public boolean equals(Object object) {
		// Casts without a type check, so a non-SubPatch argument throws ClassCastException and
		// null throws NullPointerException.
		SubPatch	incomingPatch = (SubPatch)object;
		OPatchPatch	incomingOPatchPatch = incomingPatch.getOPatchPatch();
		if (incomingOPatchPatch == null || patch == null) {
			return false;
		}
		// Equal patches must also share a creation time; any exception while comparing the times,
		// such as a null time, counts as not equal.
		if (incomingOPatchPatch.equals(patch)) {
			try {
			Date d1 = incomingOPatchPatch.getCreationTime();
			Date d2 = patch.getCreationTime();
			if (!d1.equals(d2)) {
				return false;
			}
			} catch (Exception e) {
				OLogger.printStackTrace(e);
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer("");
		String patchID = getSubPatchID();
		String patchLoc = getSubPatchLocation();
		OHRep rep = getOHRelationship();
		String oh = "";
		if (rep != null) {
			oh = rep.getOracleHome();
		}
		// Starts with a newline, so SystemPatch.toString lists each sub patch on its own line
		// under its header.
		buff.append("\n.....OPatch-patch: [ID = "+patchID+", Location = "+patchLoc+", OH = "+ oh + "");
		buff.append(", "+applicableStatus.toString()+"]");
		return buff.toString();
	}
}
