/*
 * Builds and prints a text summary of an Enterprise Manager OMS topology from a SystemInstance.
 * The configuration-graph method takes the first OMSSystem entity and sorts its primary and
 * standby OMS servers into the one on this machine and the remote ones, calling isLocalHost on
 * each listen address. It then writes the environment kind, the server lists, the primary
 * repository connect descriptor and the Oracle homes of the first primary OMS into one buffer.
 * That buffer goes to OPatchAutoLogger and, unless logOnly is set, to OLogger as well.
 */
package oracle.opatchauto.oms.nodeframework.oms;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.BaseClass;
import model.SystemInstance;
import model.db_crs.DB;
import model.fafmw.WLServer;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.oms.PluginHome;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSConfigurationPrinter
{

   /**
    * Resolves both the given name and the address reported by ProductDriverWrapper, logs each
    * one's name and IP, and compares them with InetAddress.equals, which matches on IP address. A
    * short name or alias that resolves to the local IP therefore still counts as local. Any
    * failure, such as a name that cannot be resolved, is logged and treated as not local.
    */
   public static boolean isLocalHost(String hostName)
   {
       try
       {
           InetAddress inputAddress   = InetAddress.getByName(hostName);
           InetAddress localHost = InetAddress.getByName(ProductDriverWrapper.getLocalHostAddress());

           OLogger.printlnOnLogAndVerbose("Input Host Name [" + inputAddress.getHostName() + "] IP ["+ inputAddress.getHostAddress() + "]");
           OLogger.printlnOnLogAndVerbose("Host Name-from PD [" + localHost.getHostName() + "] IP ["+ localHost.getHostAddress() + "]");

           return inputAddress.equals(localHost);

       } catch (Exception e)
       {
           OLogger.printStackTrace(e);
           return false;
       }
   }

    /**
     * Passes empty paths and logOnly false, so the summary is written to both loggers.
     */
    public static void printGCDomainConfigurationGraph(SystemInstance instance)
    {
        printGCDomainConfigurationGraph("","", instance, false);
    }

    /**
     * Throws RuntimeException when instance is null, or when no primary or standby server resolves
     * to this host. A null or empty entity list is only logged as an error, and nothing is printed
     * in that case.
     */
    public static void printGCDomainConfigurationGraph(String oracleHomePath, String cookedPatchDir, SystemInstance instance,boolean logOnly)
    {
        if (null == instance)
        {
            throw new RuntimeException("System configuration is returned as <null>. OMSPatcher was not able to get OMS configuration.");
        }

        List<BaseClass> entities       = instance.getEntities();
        if (entities == null || entities.size() == 0)
        {
            OPatchAutoLogger.error("OMSPatcher was not able to find any entities from System configuration and hence, not able to get OMS configuration details.");
        }
        else
        {
            // runOnPrimary stays true unless a standby server turns out to be local. It decides
            // which section lists the local server and whether that server is counted among the
            // primaries.
            boolean           runOnPrimary         = true;
            DB                primaryRepos         = null;
            DB                standByRepos         = null;
            WLServer          localServer          = null;
            List<WLServer>    remotePrimaryServerList = new ArrayList<WLServer>();
            List<WLServer>    standByServerList       = new ArrayList<WLServer>();
            OMSSystem         omsSystem            = null;

            // Only the first OMSSystem entity is used; any later one is ignored.
            for (BaseClass object : entities)
            {
                if (object instanceof OMSSystem)
                {
                    omsSystem = (OMSSystem) object;
                    break;
                }
            }

            // The repository shown in the summary comes from the first primary OMS.
            primaryRepos = omsSystem.getPrimaryOMSs().get(0).getDB();

            //Identify primary & stand by's server list.
            for (OMS oms : omsSystem.getPrimaryOMSs())
            {
                WLServer server = oms.getEMConsole().getWLServer();
                if (isLocalHost(server.getListenAddress()))
                {
                    localServer  = server;
                }
                else
                {
                    remotePrimaryServerList.add(server);
                }

            }

            if (null != omsSystem.getStandByOMSs() && omsSystem.getStandByOMSs().size() > 0)
            {
                standByRepos = omsSystem.getStandByOMSs().get(0).getDB();

                //identify standby's server list.
                for (OMS oms : omsSystem.getStandByOMSs())
                {
                   WLServer server = oms.getEMConsole().getWLServer();
                   // A local standby also overwrites a localServer already found among the
                   // primaries. If both lists resolve to this host, the standby wins and
                   // runOnPrimary becomes false.
                   if (isLocalHost(server.getListenAddress()))
                   {
                       localServer  = server;
                       runOnPrimary = false;
                   }
                   else
                   {
                       standByServerList.add(server);
                   }

                }
            }

             //Verify whether omspatcher is running on primary (or) standby. And list respective server list.
            if (null == localServer || localServer.equals(""))
            {
                 throw new RuntimeException("OMSPatcher finds that local server address does not match any of primary (or) standby OMS servers. Please run OMSPatcher from one of the OMS instances." );
            }
            else
            {
                if (null == localServer || localServer.equals(""))
                {
                    throw new RuntimeException("OMSPatcher finds that local server address does not match any of primary (or) standby OMS servers. Please run OMSPatcher from one of the OMS instances." );
                }
                else
                {
                    StringBuffer buff = new StringBuffer("");

                    buff.append("--------------------------------------------------------------------------------------------------------------------------------------------\n\n");

                    //Print system configuration.
                    if (remotePrimaryServerList.size() == 0 && standByServerList.size() == 0)
                    {
                        // The four cases depend only on whether remote primaries and remote
                        // standbys exist; the local server is never in either list.
                        buff.append("Enterprise Manager with single primary OMS instance only, not a Multi-OMS environment, and no HA configuration;\n");
                    }
                    else if (remotePrimaryServerList.size() == 0 && standByServerList.size() > 0)
                    {
                        buff.append("Enterprise Manager with single primary OMS instance only, not a Multi-OMS environment, and has HA configuration;\n");
                    }
                    else if (remotePrimaryServerList.size() > 0 && standByServerList.size() == 0)
                    {

                        // The local server is added to the count only when it is a primary. For
                        // example, two remote primaries plus a local primary give 3, while two
                        // remote primaries with a local standby give 2.
                        int remoteSize = remotePrimaryServerList.size();
                        if(runOnPrimary)
                        {
                        	remoteSize++;
                        }
                        buff.append("Enterprise Manager is configured with " + remoteSize + " primary OMS instance(s), it is a Multi-OMS environment, and no HA configuration;\n");
                    }
                    else
                    {
                        int remoteSize = remotePrimaryServerList.size();
                        if(runOnPrimary)
                        {
                        	remoteSize++;
                        }
                        buff.append("Enterprise Manager is configured with " + remoteSize + " primary OMS instance(s), it is a Multi-OMS environment, and has HA configuration;\n");
                    }
                    buff.append("Primary OMS instance(s):\n");
                    // The local server is listed first in whichever section it belongs to,
                    // followed by the remote servers in the order their OMS list gave them.
                    if(runOnPrimary)
                    {
                    	buff.append("\n" + localServer.getListenAddress());
                    }

                    for (WLServer remoteServer : remotePrimaryServerList)
                    {
                       buff.append("\n" + remoteServer.getListenAddress());
                    }

                    // The standby section appears when the local server is a standby or when any
                    // remote standby exists.
                    if(!runOnPrimary || standByServerList.size() > 0)
                    {
	                    buff.append("\n\nStandby OMS instance(s):\n");

	                    if(!runOnPrimary)
	                    {
	                    	buff.append("\n" + localServer.getListenAddress());
	                    }

	                    for (WLServer remoteServer : standByServerList)
	                    {
	                        buff.append("\n" + remoteServer.getListenAddress());
	                    }
                    }
                    buff.append("\n\n");

                    // Only the primary repository's connect string is printed.
                    buff.append("OMS repository connect descriptor:\n" + primaryRepos.getConnectionString() + "\n");

                    //Print oracle home information.

                    Iterator<OMS> iterator = omsSystem.getPrimaryOMSs().iterator();
                    // Oracle homes are read from the first primary OMS only.
                    if(iterator.hasNext())
                    {
                        OMS           oms      = iterator.next();
                        OMSHome       omsHome  = oms.getOMSHome();
                        List<PluginHome> pluginOHList = omsHome.getHomePlugins();

                        buff.append("\n\nPlatform Oracle home:\n");
                        buff.append(omsHome.getPath());

                        // The plugin header is skipped for an empty list, and each plugin then
                        // prints as "name : path" on its own line.
                        if(pluginOHList.size() > 0)
                        {
                            buff.append("\nList of Plugin Oracle homes:\n");
                        }
                        for (PluginHome pluginOH : pluginOHList)
                        {
                            buff.append(pluginOH.getName());
                            buff.append(" : ");
                            buff.append(pluginOH.getPath());
                            buff.append("\n");
                        }
                    }
                    buff.append("--------------------------------------------------------------------------------------------------------------------------------------------\n");

                    // With logOnly true the summary stays off OLogger, but OPatchAutoLogger
                    // receives it either way.
                    if( !logOnly)
                    {
                        OLogger.println(buff.toString());
                    }
                    OPatchAutoLogger.println(buff.toString());
                }
            }
        }
    }
}
