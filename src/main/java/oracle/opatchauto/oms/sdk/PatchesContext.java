/*
 * Holds a session's patches; OMSPatchingContext adds to it, reads it and resets it.
 */
package oracle.opatchauto.oms.sdk;

public interface PatchesContext
{
  
  public PatchRep[]  getPatches();
  
  public void        addPatches(PatchRep pr);
  
  public void        resetPatches();
  
  public int         size();
  
}
