/*
 * Checks, before patching, that the domain's admin server is in state RUNNING. The admin URL comes
 * from the AdminServerURL interview variable, or from FmwHelper for "GCDomain" when that is blank.
 * The URL is split into protocol, host and port, and a JMX connection is opened, with credentials
 * when both admin file variables are set. The server MBean whose ListenPort or SSLListenPort
 * equals the URL port gives the State. Each failure records an error code with the state manager,
 * prints the status line with [FAILED] and throws a RuntimeException.
 */
package oracle.opatchauto.oms.executionframework.oms;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.FmwHelper;
import oracle.opatchauto.oms.OMSErrorCodeResID;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nodeframework.NodeUtils;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;
import oracle.opatchauto.oms.security.WebLogicSecurity;
import oracle.oplan.oms.driver.jmx.oms.GCDomainJMXProductDriverConstants;

public class AdminServerStatusPrerequisites extends OperationErrorHandler implements NodeExecuteVisitor
{
  public AdminServerStatusPrerequisites()
  {
    super("Check GCDomain admin server status");
  }

  @Override
  public void visit(Object vertex, Object context)
  {
    // Only graph vertices are handled; for any other object the visit does nothing.
    if ((vertex instanceof GraphVertex))
    {
      Thread t = null;
      // A Thread context selects the per-thread log used by the two-argument println and the log
      // file calls; otherwise t stays null.
      if ((context != null) && ((context instanceof Thread)))
      {
        t = (Thread)context;
      }

      StringBuffer buff = new StringBuffer(OLogger.getString("OUI-67939"));
      OPatchAutoLogger.println(buff.toString());

      // The same buffer later becomes the final status line, with [PASSED] or [FAILED] appended.
      buff = new StringBuffer("Admin server status check: ");

      String adminURL = OPatchOMSEnv.getInterviewVariable("AdminServerURL");
      if (adminURL == null || adminURL.trim().equals(""))
      {
        adminURL = FmwHelper.getAdminURL("GCDomain");
      }

      String[] infos = null;
      try
      {
        // parseServerURL gives protocol, host and port at indexes 0, 1 and 2. The parseInt checks
        // the port here, so a bad port fails with the URL error code and not the status error
        // code.
        infos = OPatchOMSSessionHelper.parseServerURL(adminURL.trim());
        Integer.parseInt(infos[2]);
      }
      catch (RuntimeException e)
      {
        String msgID = "OUI-67946";
        // The first matching text decides: "protocol", then "host", then "port". A
        // NumberFormatException with a message also maps to the port message; for example "For
        // input string: \"abc\"" has none of the three words but still gets that ID. Anything else
        // gets the generic ID.
        if (e.getMessage() != null && e.getMessage().indexOf("protocol") != -1)
          msgID = "OUI-67943";
        else if (e.getMessage() != null && e.getMessage().indexOf("host") != -1)
          msgID = "OUI-67944";
        else if (e.getMessage() != null && (e.getMessage().indexOf("port") != -1 || e instanceof NumberFormatException))
          msgID = "OUI-67945";
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_ADMIN_SERVER_URL_CHECK_ERROR);
        OPatchAutoLogger.println(OLogger.getString(msgID));
        buff.append("[FAILED]");
        OPatchAutoLogger.println(buff.toString());
        // The exception is thrown outside the try below, so it is not wrapped there and the URL
        // error code is kept.
        throw new RuntimeException(OLogger.getString(msgID) + " URL: \"" + adminURL + "\"", e);
      }

      JMXConnector connector = null;
      try
      {
        // The log file opened here is closed in the finally block on every path.
        NodeUtils.initLogFile("AdminServerStatusPrerequisites", OLogger.getFormatTimeStamp(), t, false, false);

        String protocol = infos[0];
        String host = infos[1];
        // This parse cannot fail, because the same value already passed the check above.
        int port = Integer.parseInt(infos[2]);

        JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port,
                GCDomainJMXProductDriverConstants.jndiroot + GCDomainJMXProductDriverConstants.domainruntime);
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, GCDomainJMXProductDriverConstants.jmx_provider_package);
        String[] credentials = getCredentials();
        // Without credentials, the connection is tried with only the provider package in the
        // environment.
        if (credentials != null)
        {
          env.put(Context.SECURITY_PRINCIPAL, credentials[0]);
          env.put(Context.SECURITY_CREDENTIALS, credentials[1]);
        }

        try
        {
          connector = JMXConnectorFactory.connect(serviceURL, env);
        }
        catch (Exception e)
        {
          // The failure is logged to both the main and the thread log, then rethrown to the outer
          // catch, which sets the status error code.
          OPatchAutoLogger.println(OLogger.getString("OUI-67942"));
          OPatchAutoLogger.println(OLogger.getString("OUI-67942"), t);
          throw e;
        }
        MBeanServerConnection connection = connector.getMBeanServerConnection();

        // the admin server is the server of the domain that listens on the URL's port
        String state = null;
        Set<ObjectName> servers = connection.queryNames(new ObjectName(GCDomainJMXProductDriverConstants.serverObjectName), null);
        for (ObjectName server : servers)
        {
          // Ports are compared as strings, so a missing attribute becomes "null" and never
          // matches. For example, URL port 7102 matches a server with ListenPort 7101 and
          // SSLListenPort 7102.
          if (String.valueOf(port).equals(String.valueOf(getAttribute(connection, server, "ListenPort")))
              || String.valueOf(port).equals(String.valueOf(getAttribute(connection, server, "SSLListenPort"))))
          {
            state = String.valueOf(connection.getAttribute(server, "State"));
            break;
          }
        }

        // When no server matches, state stays null and the check below fails.
        String statusMsg = OLogger.getString("OUI-67940", new Object[] { state });
        OPatchAutoLogger.println(statusMsg);
        OPatchAutoLogger.println(statusMsg, t);
        // The literal comes first, so a null state fails the check and throws no
        // NullPointerException.
        if (!"RUNNING".equals(state))
        {
          OPatchAutoLogger.println(OLogger.getString("OUI-67941"));
          throw new RuntimeException(OLogger.getString("OUI-67941") + " Expected: RUNNING, found: " + state);
        }

        buff.append("[PASSED]");
        OPatchAutoLogger.println(buff.toString());
      }
      catch (Exception e)
      {
        // Every failure after URL parsing, including a state other than RUNNING, gets the status
        // error code and is rethrown wrapped.
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(OMSErrorCodeResID.S_OMS_PATCH_ADMIN_SERVER_STATUS_ERROR);
        buff.append("[FAILED]");
        OPatchAutoLogger.println(buff.toString());
        throw new RuntimeException(e);
      }
      finally
      {
        try
        {
          // Close errors are ignored, so they cannot replace the exception thrown from the try.
          if (connector != null)
            connector.close();
        }
        catch (Exception e)
        {
        }
        NodeUtils.closeLogFile(t);
      }
    }
  }

  // The attribute of the server, or null if the server has no such attribute
  private static Object getAttribute(MBeanServerConnection connection, ObjectName server, String name) throws Exception
  {
    try
    {
      return connection.getAttribute(server, name);
    }
    catch (AttributeNotFoundException e)
    {
      return null;
    }
  }

  // The admin user and password: from the user config and key files, or as given
  private static String[] getCredentials()
  {
    String configFile = OPatchOMSEnv.getInterviewVariable("AdminConfigFile");
    String keyFile = OPatchOMSEnv.getInterviewVariable("AdminKeyFile");
    // Both variables must be set; null here means no credentials at all.
    if (configFile == null || keyFile == null)
    {
      return null;
    }
    // When both name existing files, the user and password are read from them; otherwise the two
    // values are used directly as user name and password.
    if (new File(configFile).isFile() && new File(keyFile).isFile())
    {
      return WebLogicSecurity.getCredentials(configFile, keyFile);
    }
    return new String[] { configFile, keyFile };
  }
}
