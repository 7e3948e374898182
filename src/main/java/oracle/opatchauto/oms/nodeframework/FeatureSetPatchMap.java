/*
 * Groups the patches that belong to one feature set entity. The entity is fixed at construction,
 * and patches are added without duplicates.
 */
package oracle.opatchauto.oms.nodeframework;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;

public class FeatureSetPatchMap
{
	private List<OPatchPatch> patchList     = new ArrayList<OPatchPatch>();
	private FeatureSetEntity  entity        = null;

	private FeatureSetPatchMap(){};

	public FeatureSetPatchMap(FeatureSetEntity entity)
	{
		this.entity = entity;
	}

	/**
	 * Returns the live list, so changes made by callers alter this map.
	 */
	public List<OPatchPatch> getOPatchPatchList()
	{
		return this.patchList;
	}

	public void addPatch(OPatchPatch patch)
	{
		// contains relies on OPatchPatch equality, so an equal patch added twice is kept once.
		// Insertion order is preserved.
		if(!patchList.contains(patch))
		{
			patchList.add(patch);
		}
	}

	public FeatureSetEntity getFeatureSetEntity()
	{
		return this.entity;
	}
}
