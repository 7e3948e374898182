/*
 * Per-session store of operational parameters, keyed by the OMS parameter enum, plus a patches
 * context that is created lazily. Every method is synchronized on the instance, so the map and the
 * patches context share one lock. Parameter keys of any other type are rejected with
 * OMSPatchingSessionException. Patches must be added before getPatchesFromContext, which otherwise
 * throws, and it hands back copies made with the PatchRep copy constructor.
 */
package oracle.opatchauto.oms.sdk;

import java.util.HashMap;
import java.util.Map;

import oracle.opatchauto.oms.sdk.omspatchexceptions.OMSPatchingSessionException;

public class OMSPatchingContext implements PatchingContext
{
  /**
   * HashMap, so a null value is stored as given, and a missing key reads back as null.
   */
  private Map<OMSPatchingOperationalParameters, String> parameters = new HashMap<OMSPatchingOperationalParameters, String>();
  private PatchesContext patchesContext = null;

  public synchronized void addNameValue(PatchingOperationalParameters pop, String value) throws PatchingSessionException
  {
    OMSPatchingOperationalParameters omsPop = null;
    if (pop instanceof OMSPatchingOperationalParameters)
    {
      omsPop = (OMSPatchingOperationalParameters) pop;
      // Adding an existing key replaces its earlier value.
      this.parameters.put(omsPop, value);
    }
    else
    {
      throw new OMSPatchingSessionException("Input parameter is not of instance type <OMSPatchingOperationalParameters> for the OMS patching session.");
    }
  }

  public synchronized void removeParameter(PatchingOperationalParameters pop) throws PatchingSessionException
  {
    OMSPatchingOperationalParameters omsPop = null;
    if (pop instanceof OMSPatchingOperationalParameters)
    {
      omsPop = (OMSPatchingOperationalParameters) pop;
      this.parameters.remove(omsPop);
    }
    else
    {
      throw new OMSPatchingSessionException("Input parameter is not of instance type <OMSPatchingOperationalParameters> for the OMS patching session.");
    }

  }

  public synchronized String getParameter(PatchingOperationalParameters pop) throws PatchingSessionException
  {
    OMSPatchingOperationalParameters omsPop = null;
    if (pop instanceof OMSPatchingOperationalParameters)
    {
      omsPop = (OMSPatchingOperationalParameters) pop;
      // Null when the parameter was never added or has been removed.
      return this.parameters.get(omsPop);
    }
    else
    {
      throw new OMSPatchingSessionException("Input parameter is not of instance type <OMSPatchingOperationalParameters> for the OMS patching session.");
    }
  }

  public synchronized void resetPatchesContext()
  {
    // Does nothing before the first addPatchesContext; afterwards the same context object is kept
    // and refilled by later adds.
    if(patchesContext != null)
    {
      patchesContext.resetPatches();
    }
  }

  public synchronized void addPatchesContext(PatchRep pr) throws PatchingSessionException
  {
    if(pr == null)
    {
      throw new OMSPatchingSessionException("Patches Context <pc> is null. Please check the input context for patches.");
    }
    
    if(patchesContext == null)
    {
      // Created on the first add only, so adds after a reset go to the same context.
      patchesContext = OMSPatchesContext.getOMSPatchesContext();
    }

    patchesContext.addPatches(pr);
  }
  
  public synchronized PatchRep[] getPatchesFromContext() throws PatchingSessionException
  {
    if(patchesContext == null)
    {
      throw new OMSPatchingSessionException("There are no patches set in the patches context.");
    }
    
    PatchRep[] setPatches = patchesContext.getPatches();
    // Returns new PatchRep copies in a new array, so changes to the returned array do not reach
    // the stored one.
    PatchRep[] clonePatches = new PatchRep[setPatches.length];
    for(int i =0 ; i < setPatches.length; i++)
    {
      clonePatches[i] = new PatchRep(setPatches[i]);
    }
    return clonePatches;
  }
}
