package oracle.opatchauto.oms.sdk;

/**
 * This enum class is used to make a choice on the type of patching session 
 * that you wish to instantiate, such as {@code OMS_PATCHING}
 *
 */
public enum PatchingSessionType
{
  /**
   * The only value the factories in this package act on. They return null for anything else.
   */
  OMS_PATCHING;
}
