/*
 * Marks sub patches NOT_APPLICABLE, with a reason string, when another given sub patch of the same
 * component is identical to it or covers all its bugs, or when a patch in its Oracle home does.
 * Sub patches are grouped by component, system patches first and then one-offs. Identical ones are
 * caught as each is added, subsets by pairwise bug-list comparison within each group, and last
 * each still-applicable sub patch is checked against its home's installed patches. Order matters,
 * since patches marked in an earlier pass are skipped later. checkCircularDependencies maps which
 * system patches depend on which through prerequisite and overlay IDs.
 */
package oracle.opatchauto.oms.syspatchrep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatch.opatchsdk.OPatchBug;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.invoperation.OMSInstalledComponent;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;

public class SysPatchUtil {

	/*
	 * Marks sub patches of the same component that are identical to,
	 * or subsets of, other given patches or patches already in the oracle home.
	 */
	public static void filterCandidateSubsetsAndIdenticalPatches(SystemPatch[] sysPatch, SubPatch[] oneoffs, String platformHome) {
		// Keyed by component; a sub patch with a null component never enters the map and is never
		// compared or marked here.
		Map<OMSInstalledComponent, List<SubPatch>> compMap = new HashMap<OMSInstalledComponent, List<SubPatch>>();
		if (sysPatch == null && oneoffs == null) {
			return;
		}
		//Marking patches that are identical to each other belong to same comp
		if (sysPatch != null) {
			for (int i = 0; i < sysPatch.length; i++) {
				if (sysPatch[i] != null) {
					SubPatch[] sp = sysPatch[i].getSubPatchList();
					if (sp != null) {
						for (int j = 0; j < sp.length; j++) {
							if (sp[j] != null) {
								OMSInstalledComponent installedComp = sp[j].getComponent();
								if (installedComp != null) {
									if (compMap.containsKey(installedComp)) {
										List<SubPatch> spList = compMap.get(installedComp);
										// contains and indexOf use SubPatch.equals, so a match
										// means the same OPatchPatch and creation time. The entry
										// added first keeps its status and the later one is
										// marked; e.g. serial 3 matching serial 1 reads "Identical
										// to (1)". Marked duplicates are not added to the list.
										if (spList.contains(sp[j])) {
											sp[j].setApplicableStatus(Applicability.NOT_APPLICABLE);
											int foundIndex = spList.indexOf(sp[j]);
											SubPatch matchedPatch = spList.get(foundIndex);
											sp[j].setApplicableStatusAsStr("Identical to ("+matchedPatch.getSerialCount()+")");
										} else {
											spList.add(sp[j]);
										}
									} else {
										List<SubPatch> spList = new ArrayList<SubPatch>();
										spList.add(sp[j]);
										compMap.put(installedComp, spList);
									}
								}
							}
						}
					}
				}
			}
		}
		//Do the same as above for one-off patches
		if (oneoffs != null) {
			// One-offs go in after every system patch, so a one-off equal to a system sub patch is
			// the one marked identical.
			for (int i = 0; i < oneoffs.length; i++) {
				if (oneoffs[i] != null) {
					if (oneoffs[i] != null) {
						OMSInstalledComponent installedComp = oneoffs[i].getComponent();
						if (installedComp != null) {
							if (compMap.containsKey(installedComp)) {
								List<SubPatch> spList = compMap.get(installedComp);
								if (spList.contains(oneoffs[i])) {
									oneoffs[i].setApplicableStatus(Applicability.NOT_APPLICABLE);
									int foundIndex = spList.indexOf(oneoffs[i]);
									SubPatch matchedPatch = spList.get(foundIndex);
									oneoffs[i].setApplicableStatusAsStr("Identical to ("+matchedPatch.getSerialCount()+")");
								} else {
									spList.add(oneoffs[i]);
								}
							} else {
								List<SubPatch> spList = new ArrayList<SubPatch>();
								spList.add(oneoffs[i]);
								compMap.put(installedComp, spList);
							}
						}
					}
				}
			}
		}

		//Now compare subsets
		if (compMap != null && compMap.size() != 0) {
			Set<OMSInstalledComponent> compSet = compMap.keySet();
			Iterator<OMSInstalledComponent> itr = compSet.iterator();
			while (itr.hasNext()) {
				OMSInstalledComponent comp = itr.next();
				List<SubPatch> spList = compMap.get(comp);
				// Only the first-seen entry of each patch takes part here, because marked
				// duplicates were never added to the lists.
				SysPatchUtil.checkAndMarkSubsets(spList);
			}
		}
		Map<String, List<OPatchPatch>> m = null;
		try {
			// Maps an Oracle home path to the patches installed there; if reading it fails, m
			// stays null, the home checks are skipped, and the earlier marks stand.
			m = OracleHomePatchMapUtil.getPatchesOHMap(platformHome);
		} catch (Exception e) {
			//Ignore exception and continue with best effort
		}
		if (m != null && m.size() != 0 &&
				compMap != null && compMap.size() != 0) {
			Set<OMSInstalledComponent> compSet = compMap.keySet();
			Iterator<OMSInstalledComponent> itr = compSet.iterator();
			while (itr.hasNext()) {
				OMSInstalledComponent comp = itr.next();
				List<SubPatch> spList = compMap.get(comp);
				Iterator<SubPatch> subItr = spList.iterator(); 
				while (subItr.hasNext()) {
					SubPatch sp = subItr.next();
					// Skips patches already marked and ones with no Oracle home, since neither can
					// be compared with a home.
					if (sp.getApplicableStatus() == Applicability.NOT_APPLICABLE || sp.getOHRelationship() == null) {
						continue;
					}
					String oracleHomePath = sp.getOHRelationship().getOracleHome();
					OPatchPatch inputPatch = sp.getOPatchPatch();
					// Exact string lookup, so a path spelled differently from the map's key finds
					// no installed patches.
					List<OPatchPatch> installedPatches = m.get(oracleHomePath);
					if (installedPatches == null) {
						continue;
					}
					// Uses OPatchPatch.equals; once this marks sp, the subset loop below leaves it
					// alone because checkAndMarkSubsets ignores patches already marked.
					if (installedPatches.contains(inputPatch)) {
						sp.setApplicableStatus(Applicability.NOT_APPLICABLE);
						sp.setApplicableStatusAsStr("Identical in OH");
					}
					//Mark the patch as not applicable if a patch installed in the OH
					//already fixes all of its bugs
					Iterator<OPatchPatch> installedPatchItr = installedPatches.iterator();
					while (installedPatchItr.hasNext()) {
						OPatchPatch installedPatch = installedPatchItr.next();
						// The wrapper keeps serial count -1, so a subset found here reads "Subset
						// to OH".
						SubPatch installedPatchRep = new SubPatch(installedPatch);
						SysPatchUtil.checkAndMarkSubsets(sp, installedPatchRep);
					}
				}
			}
		}
	} 
	//sp2 is the patch that is already plugged into the OH
	private static void checkAndMarkSubsets(SubPatch sp1, SubPatch sp2) {
		// Only sp1 can be marked; sp2 is only read.
		if (sp1 == null || sp2 == null) {
			return;
		}
		if (sp1.getApplicableStatus() != Applicability.NOT_APPLICABLE) {
			SysPatchUtil.compareBugList(sp1, sp2);
		}
	}
	private static void checkAndMarkSubsets(List<SubPatch> spList) {
		// Tests every ordered pair, so each entry is checked as a subset of every other. Once an
		// entry is marked it is skipped as sp1 but still serves as sp2. E.g. A {1,2} and B
		// {1,2,3}: A is marked "Subset of" B's serial, and B against A takes the longer-list
		// branch and stays applicable.
		if (spList == null || spList.size() == 0) {
			return;
		}
		for (int i = 0; i < spList.size(); i++) {
			SubPatch sp1 = spList.get(i);
			for (int j = 0; j < spList.size(); j++) {
				if (i != j) {
					SubPatch sp2 = spList.get(j);
					if (sp1.getApplicableStatus() != Applicability.NOT_APPLICABLE) {
						compareBugList(sp1, sp2);
					}
				}
			}
		}
	}
    
	//Identifies super or subset by comparing the lengths of the bug arrays first
	private static void compareBugList(SubPatch sp1, SubPatch sp2) {
		OPatchPatch p1 = sp1.getOPatchPatch();
		OPatchPatch p2 = sp2.getOPatchPatch();
		// Both patches and their bug arrays must be non-null. IDs are copied to strings and
		// sorted, so the equal-length check can compare position by position.
		OPatchBug[] b1 = p1.getBugs();
		OPatchBug[] b2= p2.getBugs();
		String[] 	b1Str = new String[b1.length];
		String[] 	b2Str = new String[b2.length];
		for (int i = 0; i < b1Str.length; i++) {
			b1Str[i] = b1[i].getBugID();
		}
		for (int i = 0; i < b2Str.length; i++) {
			b2Str[i] = b2[i].getBugID();
		}
		// A patch with no bugs is never marked; b1Str is never null here, since it was just
		// allocated.
		if (b1Str == null || b1Str.length <= 0) {
			return;
		} else {
			Arrays.sort(b1Str);
			
			if (b2Str == null || b2Str.length == 0) {
				//No bugs to compare against
			} else {
				Arrays.sort(b2Str); 

				//Check for identical bug lists
				if (b2Str.length == b1Str.length) {
					boolean identical = true;
					for (int j = 0; j < b2Str.length; j++) {
						if (!b2Str[j].equals(b1Str[j])) {
							identical = false;
						}
					}
					if (identical) {
						return;
					}
					for (int j = 0; j < b1Str.length; j++) {
						String bugToFix = b1Str[j];
						for (int k = 0; k < b2Str.length; k++) {
							String bugFixed = b2Str[k];
							if (bugToFix.equals(bugFixed)) {
								return;
							}	
						}
					}
				}
				
				// Duplicate IDs count toward length, so {5,5,5} against {5,6} lands here and is
				// never marked.
				if (b1Str.length > b2Str.length) {
					//Check if all the bugs of p2 exist in p1; nothing is marked either way
					boolean superset = true;
					for (int j = 0; j < b2.length; j++) {
						boolean found = false;
						String bugFixed = b2Str[j];
						for (int k = 0; k <b1.length; k++) {
							String bugToFix = b1Str[k];
							if (bugFixed.equals(bugToFix)) {
								found = true;
								break;
							}
						}
						if (!found) {
							superset = false;
							break;
						}
					}
					if (superset) {
						return;
					}
				}
				if (b1Str.length < b2Str.length) {
					//Check if all the bugs of p1 exist in p2. If yes, mark p1 as subset
					boolean subset = true;
					// Reads the unsorted arrays, which hold the same IDs as b1Str and b2Str, so
					// sorting does not change the result.
					for (int j = 0; j < b1.length; j++) {
						boolean found = false; 
						String bugToFix = b1[j].getBugID();
						for (int k = 0; k < b2.length; k++) {
							String bugFixed = b2[k].getBugID();
							if (bugFixed.equals(bugToFix)) {
								found = true;
								break;
							}
						}
						if (!found) {
							subset = false;
							break;
						}
					}
					// E.g. p1 {7,9} and p2 {9,7,12}: both IDs are found, so sp1 becomes
					// NOT_APPLICABLE and, if sp2's serial is 4, reads "Subset of (4)".
					if (subset) {
						sp1.setApplicableStatus(Applicability.NOT_APPLICABLE);
						int serialCount = sp2.getSerialCount();
						if (serialCount != -1) {
							sp1.setApplicableStatusAsStr("Subset of (" + sp2.getSerialCount() + ")");
						} else {
							//If we are here, it is because the OH already has patches for all bugs in system patch
							sp1.setApplicableStatusAsStr("Subset to OH");
						}
						return;
					}
				}
			}
		}
	}
	//Builds the dependency map between system patches
	public static void checkCircularDependencies(
		SystemPatch[] sysPatch) throws Exception {
		//First check for sub patch dependencies to calculate arrows
		Map<SystemPatch, List<SystemPatch>> depList = new HashMap<SystemPatch, List<SystemPatch>>();
		// For each non-null s1 it records every other non-null s2 it depends on, at most once
		// each; sysPatch must be non-null or this loop throws NullPointerException.
		for (int i = 0; i < sysPatch.length; i++) {
			SystemPatch s1 = sysPatch[i];
			if (s1 != null) {
				for (int j = 0; j < sysPatch.length; j++) {
					if (j != i) {
						SystemPatch s2 = sysPatch[j];
						if (s2 != null) {
							if (isDependent(s1, s2)) {
								if (depList.containsKey(s1)) {
									List<SystemPatch> depSysPatchList = depList.get(s1);
									// SystemPatch.equals is identity, so this check, like the map
									// key, matches only the same object.
									if (!depSysPatchList.contains(s2)) {
										depSysPatchList.add(s2);
									}
								} else {
									List<SystemPatch> depSysPatchList = new ArrayList<SystemPatch>();
									depSysPatchList.add(s2);
									depList.put(s1, depSysPatchList);
								}
							}
						}
					}
				}
			}
		}
		depList.keySet();
	}
	
	/**
	 * True when any applicable sub patch of sp1 lists an applicable sub patch of sp2 as a
	 * prerequisite or overlay; e.g. a prereq ID of 100 and an sp2 sub patch with ID 100 make sp1
	 * depend on sp2.
	 */
	private static boolean isDependent(SystemPatch sp1, SystemPatch sp2) {
		if (sp1 == null || sp2 == null) {
			return false;
		}
		SubPatch[] subP1 = sp1.getSubPatchList();
		SubPatch[] subP2 = sp2.getSubPatchList();
		if (subP1 == null || subP2 == null) {
			return false;
		}
		for (int i = 0; i < subP1.length; i++) {
			// Marked sub patches are ignored on both sides, so running
			// filterCandidateSubsetsAndIdenticalPatches first can remove dependencies.
			if (subP1[i] == null || subP1[i].getApplicableStatus() == Applicability.NOT_APPLICABLE) {
				continue;
			}
			OPatchPatch p1 = subP1[i].getOPatchPatch();
			if (p1 == null) {
				continue;
			}
			// Both arrays must be non-null, since they are walked for every sub patch of sp2.
			String[] prereqIDs = p1.getPrereqPatchIDs();
			String[] overlayIDs = p1.getOverLayPatchIDs();
			for (int j = 0; j < subP2.length; j++) {
				if(subP2[j] == null || subP2[j].getApplicableStatus() == Applicability.NOT_APPLICABLE) {
					continue;
				}
				String patchID = subP2[j].getSubPatchID();
				for (int k = 0; k < prereqIDs.length; k++) {
					if (patchID.equals(prereqIDs[k])) {
						return true;
					}
				}
				for (int k = 0; k < overlayIDs.length; k++) {
					if (patchID.equals(overlayIDs[k])) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
