package oracle.oplan.oms.driver.jmx.oms;

/**
 * Unchecked. Each constructor just passes its arguments to the matching RuntimeException
 * constructor.
 */
public class PlatformHomeException  extends RuntimeException
{
  
  /**
   * Reference: {@link Exception#Exception(Throwable)}
   * @param t
   */
  public PlatformHomeException(Throwable t) 
  {
      super(t);
  }

  /**
   * Reference: {@link Exception#Exception(String,Throwable)}
   * @param msg
   * @param t
   */
  public PlatformHomeException(String msg, Throwable t) 
  {
      super(msg, t);
  }
  /**
   * Reference: {@link Exception#Exception(String)}
   * @param msg
   */
  public PlatformHomeException(String msg)
  {
    super(msg);
  }

  /**
   * Reference: {@link Exception#Exception()}
   */
  public PlatformHomeException()
  {
  }
}
