package oracle.opatchauto.oms.sdk;

/**
 * 
 * The main interface people need to understand for patching.
 * 
 * This provides you an interface through which all things patching can be done.
 * 
 * The fundamental thing to remember here for a patching session:
 * A patching session is dealing with one Oracle Home Path (The attribute for which is fed to us via <code>
 * PatchingContext</code>)
 *
 */

public interface PatchingSession extends PrerequisitesSession, PatchingUpdateSession
{

  /**
   * Returns a <code>PatchingContext</code> for the patching operation.
   */
  public PatchingContext getContext();
}
