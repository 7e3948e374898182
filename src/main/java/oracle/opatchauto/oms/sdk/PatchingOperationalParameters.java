package oracle.opatchauto.oms.sdk;

/**
 * This is an SPI to be implemented as an enum by the invoker.
 * 
 * Example :
 * 
 * <code>
 *  public enum OMSPatchingOperationalParameters implements PatchingOperationalParameters
 *  {
 *   ORACLE_HOME_PATH,
 *   OMS_REPOSITORY_SYSMAN_PASSWORD;  
 *  }
 *  
 * </code>
 * 
 */
public interface PatchingOperationalParameters
{

}
