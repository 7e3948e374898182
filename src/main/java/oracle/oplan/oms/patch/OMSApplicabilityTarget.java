/*
 * Maps the applicability-target names given for an OMS patch onto the names OPlan recognizes,
 * where "oms" is the only recognized name. A name is kept if it already is that name, or
 * translated through a map from EM target types, where only oracle_oms is registered. Any other
 * name is dropped. Each instance builds its own copy of that map in the constructor before any
 * lookup uses it. A second lookup, valueof, is strict and throws for an unknown name instead of
 * skipping it.
 */
package oracle.oplan.oms.patch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.common.EMtargetTypes;

import oracle.oplan.sdk.oplan.OPlanInternalException;
import oracle.oplan.sdk.patch.ApplicabilityTarget;
import oracle.osysmodel.patchsdk.PatchPackageException;

/**
 * Applicability targets recognized for OMS patches.
 */
public class OMSApplicabilityTarget extends ApplicabilityTarget {

	public enum OPlanRecognizedOMSApplicabilityTarget{
		oms;
	}
	
	/**
	 * Translates EM target types into OPlan names; a type that is missing from this map makes its
	 * name be dropped rather than rejected.
	 */
	private Map<EMtargetTypes, OPlanRecognizedOMSApplicabilityTarget> targetTypeMap = new HashMap<EMtargetTypes, OPlanRecognizedOMSApplicabilityTarget>();

	public OMSApplicabilityTarget() {
		targetTypeMap.put(EMtargetTypes.oracle_oms, OPlanRecognizedOMSApplicabilityTarget.oms);
	}

	@Override
	public String getDefaultApplicableTarget() {
		return OPlanRecognizedOMSApplicabilityTarget.oms.toString();
	}

	@Override
	public List<String> makeOPlanRecognizedApplicableTargetsList(List<String> applicableTargets) throws PatchPackageException {
		// A null or empty input returns the shared immutable empty list, so callers must not add
		// to the result in that case.
		if (applicableTargets != null && applicableTargets.size() > 0) {
			List<String> targets= new ArrayList<String>(applicableTargets.size());
			for (String target : applicableTargets){
				try{
					// Enum.valueOf throws IllegalArgumentException for any name that is not an
					// exact, case-sensitive constant, which sends the lookup to the EM-type
					// fallback.
					targets.add(OPlanRecognizedOMSApplicabilityTarget.valueOf(OPlanRecognizedOMSApplicabilityTarget.class, target).toString());
				}catch(IllegalArgumentException e){
					// not an OPlan name; map it from the EM target type if known, else skip it
					try{
						// Example: ["oms", "oracle_oms"] yields ["oms", "oms"], since duplicates
						// are not removed.
						if(this.targetTypeMap.containsKey(EMtargetTypes.valueOf(EMtargetTypes.class, target))){
							targets.add(this.targetTypeMap.get(EMtargetTypes.valueOf(EMtargetTypes.class, target)).toString());
						}
					}catch(IllegalArgumentException unknown){
					}
				}
			}
			return targets;
		}
		return Collections.emptyList();
	}
	
	/**
	 * Unlike the list method, an unknown name here is an error and is not skipped.
	 */
	public String valueof(String targetType){
		try{
			return OPlanRecognizedOMSApplicabilityTarget.valueOf(OPlanRecognizedOMSApplicabilityTarget.class, targetType).toString();
		}catch(IllegalArgumentException e){
			throw new OPlanInternalException("the target type " + targetType + " is not recognized by oplan");
		}
	}
    
}
