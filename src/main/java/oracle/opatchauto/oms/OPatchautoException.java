/*
 * Unchecked exception for opatchauto failures, built from an optional message and cause, with a
 * resource ID that can be attached after construction.
 */
package oracle.opatchauto.oms;

/**
 * Because it extends RuntimeException, methods may throw it without declaring it in a throws
 * clause.
 */
public class OPatchautoException extends RuntimeException
{
	private String opatchautoResID = null ;
	
	public OPatchautoException ()
	{
	}
	
	public OPatchautoException (String msg)
	{
		super (msg) ;
	}
	
	public OPatchautoException (String msg, Throwable cause)
	{
		super (msg, cause) ;
	}
	
	public OPatchautoException (Throwable cause)
	{
		super (cause) ;
	}
	
	public void setOPatchResID (String key)
	{
		opatchautoResID = key ;
	}
}
