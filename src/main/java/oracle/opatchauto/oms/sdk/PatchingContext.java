package oracle.opatchauto.oms.sdk;

/**
 * Parameter and patch store for a single Oracle Home patching session. In the OMS implementation
 * every method is synchronized, and parameter keys must be OMSPatchingOperationalParameters or the
 * call throws. The patches context is created on the first addPatchesContext and survives resets.
 * getPatchesFromContext throws if nothing was ever added, and otherwise returns copies of the
 * stored entries.
 */
public interface PatchingContext
{

  /**
   * Function : addNameValue
   * 
   * Description: This function used for addition of a patching parameter / value to the patching session seed context.
   * <p>
   * @param pop    Patching operational parameter
   * @param value  Value for the operational parameter
   */
  public void addNameValue(PatchingOperationalParameters pop, String value) throws PatchingSessionException;
  /**
   * Function: removeParameter
   * 
   * Description: This function will remove the patching parameter and corresponding value from the Patching Session seed context
   * <p>
   * @param pop
   */
  public void removeParameter(PatchingOperationalParameters pop) throws PatchingSessionException;
  /**
   * Function: getParameter
   * 
   * Description: This function will retrieve and return value corresponding to parameter passed
   * <p>
   * @param pop
   * <p>
   * @return value
   */
  public String getParameter(PatchingOperationalParameters pop) throws PatchingSessionException;
  
  /**
   * 
   * Description : Adds a patches context to the Patching SessionContext . Once set, you need NOT add the patches context again unless you wish to reset and add
   * 
   * <br/><br/>
   * 
   * Situations where you need to set the patches context again are
   * 
   * <br/><br/>
   *  
   * a)	Patching one patch at a time and invoking the <code>applyAndDeployPatches</code> repeatedly during that session. In such a case we would advise that you invoke <code>resetPatchesContext()</code>
   * followed by <code>addPatchesContext(PatchRep pr)</code> and then <code>applyAndDeployPatches(PatchingContext pc)</code>
   * 
   * <br/><br/>
   * 
   * b)	You are in a single session and you are reapplying a patch that you rolled back.
   * 
   * <br/><br/>
   * 
   * The logic of applying and deployment of patches across multiple Oracle Home Path should be dealt internally within your code to invoke the <code>applyAndDeployPatches(PatchingContext pc)</code> repeatedly. 
   * Remember that the entire <code>PatchingContext</code> applies only to one Oracle Home Path Patching Session. 
   * 
   * <p></p>
   * @param patchRep
   *          <code>PatchRep</code> carrying the information pertaining to the patchID, location  and other attributes to be applied || rolled back and deployed for the session.
   * 
   */
  
  public void addPatchesContext(PatchRep patchRep) throws PatchingSessionException;
  /**
   * Resets the patches context to reuse the session for other activities
   */
  public void resetPatchesContext();

  /**
   * @func getPatchesFromContext
   *         get the patches context that was set
   */
  public PatchRep[] getPatchesFromContext() throws PatchingSessionException;
}
