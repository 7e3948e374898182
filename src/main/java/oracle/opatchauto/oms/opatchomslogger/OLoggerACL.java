/*
 * Lets callers from a fixed list of packages run an OLogger method by name, choosing the overload
 * by reflection from the runtime types of the arguments. invokeOLogger works out the caller's
 * package and rejects any package not on the list. It then builds an array of argument types,
 * scans OLogger's declared methods for one whose name, parameter count and parameter types fit,
 * and invokes it. Every failure reaches the caller as IllegalAccessException, including exceptions
 * thrown by the logger method itself. The primitive lookup table is filled once when the class
 * loads and is only read after that.
 */
package oracle.opatchauto.oms.opatchomslogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives callers from a fixed set of packages access to the static OLogger methods.
 * 
 * OLoggerACL invokes the methods in OLogger by Java REFLECTION, and all exceptions thrown during the call
 * are transferred into IllegalAccessException.
 *
 */
public class OLoggerACL {
    private static final String INTEGER = "Integer";
    private static final String BYTE = "Byte";
    private static final String CHARACTOR = "Character";
    private static final String SHORT = "Short";
    private static final String LONG = "Long";
    private static final String FLOAT = "Float";
    private static final String DOUBLE = "Double";
    private static final String BOOLEAN = "Boolean";

    /**
     * Keyed by the simple wrapper class name, so "Integer" maps to int.class; this lets boxed
     * arguments match primitive parameters of OLogger methods.
     */
    private static final Map<String, Class<?>> primitiveClazz;
    
    static {
        primitiveClazz = new HashMap<String, Class<?>>();
        primitiveClazz.put(INTEGER, int.class);
        primitiveClazz.put(BYTE, byte.class);
        primitiveClazz.put(CHARACTOR, char.class);
        primitiveClazz.put(SHORT, short.class);
        primitiveClazz.put(LONG, long.class);
        primitiveClazz.put(FLOAT, float.class);
        primitiveClazz.put(DOUBLE, double.class);
        primitiveClazz.put(BOOLEAN, boolean.class);
    }

    public static Object invokeOLogger(Object caller, String method, Object[] args)
            throws IllegalAccessException {
        String callerName = caller.getClass().getName();
        String packageName = "";
        // A caller class with no dot in its name keeps the empty package and is then rejected.
        if (callerName.lastIndexOf(".") != -1) {
            packageName = callerName.substring(0, callerName.lastIndexOf("."));
        }
        
        // The match is exact, so a subpackage such as one below oracle.opatchauto.oms.sdk is
        // refused.
        if (!packageName.equals("oracle.opatchauto.oms")
                && !packageName.equals("oracle.opatchauto.oms.nodeframework")
                && !packageName.equals("oracle.opatchauto.oms.opatchutil")
                && !packageName.equals("oracle.opatchauto.oms.executionframework.generic")
                && !packageName.equals("oracle.opatchauto.oms.cmdlineparser")
                && !packageName.equals("oracle.opatchauto.oms.sdk")) {
            throw new IllegalAccessException("Permission denied. Access restricted for the class to use OLogger");
        }
        
        try {
            Class ologger =
                Class.forName("oracle.opatchauto.oms.opatchomslogger.OLogger");
            
            // Null args gives an empty type array, which matches only methods with no parameters.
            Class[] argTypes = new Class[0];
            
            if (args != null)
            {
                argTypes = new Class[args.length];
                for (int i = 0; i< args.length; i++)
                {
                    // A null or empty-string argument leaves its type slot null, and the matching
                    // loop below then accepts any parameter type in that position.
                    if (args[i] != null && !args[i].equals(""))
                    {
                        argTypes[i] = args[i].getClass();

                        // wrapper classes are mapped to their primitive class, String is kept as is
                        String className = argTypes[i].getName();
                        // For example, java.lang.Integer becomes Integer, and java.lang.String
                        // becomes String, which has no table entry.
                        className = className.substring(className.lastIndexOf(".")  + 1);

                        Class primitiveClass = primitiveClazz.get(className);
                        // After this mapping an Integer argument matches only an int parameter,
                        // because int.class is assignable only to itself.
                        if (primitiveClass != null) {
                            argTypes[i] = primitiveClass;
                        }
                    }
                }
            }
            
            Method desiredMethod = null;
            Method[] methods = ologger.getDeclaredMethods();
            for (int i = 0; i< methods.length; i++)
            {
                // There is no break after a match. If several overloads fit, the one that comes
                // last in the array from getDeclaredMethods is used.
                if (methods[i].getName().equals(method))
                {
                    Class[] pTypes = methods[i].getParameterTypes();
                    boolean paraApplicable = true;
                    if (pTypes.length == argTypes.length)
                    {
                        for (int j = 0; j<pTypes.length; j++)
                        {
                            // A parameter passes if it is the argument's class or a supertype or
                            // interface of it. A null slot skips the check for that position.
                            if (argTypes[j] != null && 
                                    !pTypes[j].isAssignableFrom(argTypes[j]))
                            {
                                paraApplicable = false;
                                break;
                            }
                        }
                    }
                    else 
                    {
                        paraApplicable = false;
                    }
            
                    if (paraApplicable)
                    {
                        desiredMethod = methods[i];
                    }
                }
            }
    
            if (desiredMethod == null)
            {
                // Builds a readable signature for the error message; for args ("x", 5) this gives
                // "java.lang.String ,int".
                String argsFormat = "";
                for (int i = 0; i< argTypes.length; i++)
                {
                    argsFormat += (argTypes[i] == null) ? "null" : argTypes[i].getName();
                    if (i != argTypes.length -1)
                    {
                        argsFormat += " ,";
                    }
                }
                
                throw new NoSuchMethodException("The method " + method + "(" + argsFormat + ") does not exist in OLogger.");
            }
            
            // The Class object is passed as the target, which invoke ignores for static methods.
            // The original args array is passed, so wrappers are unboxed to the primitive
            // parameters.
            return desiredMethod.invoke(ologger, args);
        }
        catch (SecurityException e)
        {
            throw new IllegalAccessException(e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalAccessException(e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalAccessException(e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            // The trace is printed to standard error and also written through OLogger.
            e.printStackTrace();
            OLogger.printStackTrace(e);
            String excepMsg = e.getMessage();
            OLogger.println("exception msg : " + excepMsg);
            // use the message of the innermost cause
            Throwable cause = e;
            // Walks to the innermost cause, so a logger method failing with a wrapped exception
            // reports the root message, which may be null.
            while(cause.getCause() != null)
            {
            	cause = cause.getCause();
            	excepMsg = cause.getMessage();	
            } 
            throw new IllegalAccessException(excepMsg);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalAccessException(e.getMessage());
        }
        catch (Throwable t)
        {
            // Catches anything else, including errors and IllegalAccessException from invoke, and
            // adds a prefix to its message.
            t.printStackTrace();
            throw new IllegalAccessException(
                            "Exception occurs on OLogger method execution : " + t.getMessage());
        }
    }
}
