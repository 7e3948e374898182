package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import model.BaseClass;
import model.SystemInstance;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.oms.PluginHome;

import oracle.opatchauto.oms.FmwHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;
import oracle.opatchauto.oms.security.WebLogicSecurity;
import oracle.oplan.oms.driver.jmx.oms.GCDomainJMXProductDriver;
import oracle.oplan.oms.driver.jmx.oms.GCDomainJMXProductDriverConstants;
import oracle.oplan.oms.driver.jmx.oms.GCDomainRepositoryDownException;
import oracle.oplan.oms.driver.jmx.oms.OMSUserNotFoundException;

/**
 * Static facade over the GCDomain product driver: the OMS configuration (system instance), the repository
 * credentials and connect descriptor, the OMS user and the local host, for the session.
 */
public class ProductDriverWrapper
{
    private static final String DOMAIN_NAME = "GCDomain";

    private static GCDomainJMXProductDriver productDriver = null;

    private ProductDriverWrapper()
    {
    }

    /**
     * Discovers the OMS configuration from the repository as SYSMAN: the repository is the one of the OMS
     * instance (emgc.properties in the instance base of the GCDomain).
     * @param sysmanPwd the SYSMAN password
     * @param oh the OMS platform home
     * @throws GCDomainRepositoryDownException if the repository can't be reached
     */
    public static void initGCProductDriver(char[] sysmanPwd, String oh)
    {
        StringBuffer buff = new StringBuffer("ProductDriverWrapper::initGCProductDriver() ");
        buff.append(oh);
        OLogger.debug(buff);
        GCDomainJMXProductDriver driver = new GCDomainJMXProductDriver(DOMAIN_NAME, oh);
        driver.discoverFromRepository(getConnectDescriptor(), "sysman", new String(sysmanPwd));
        productDriver = driver;
    }

    /**
     * Discovers the OMS configuration from the GCDomain admin server, with the interviewed admin server URL
     * (AdminServerURL, default the domain's) and credentials: AdminConfigFile and AdminKeyFile are a
     * WebLogic user-config/key file pair when both name files, the user name and password otherwise.
     * @param oh the OMS platform home
     */
    public static void init(String oh)
    {
        String adminURL = OPatchOMSEnv.getInterviewVariable("AdminServerURL");
        if (adminURL == null || adminURL.trim().equals(""))
        {
            adminURL = FmwHelper.getAdminURL(DOMAIN_NAME);
        }
        String userName = OPatchOMSEnv.getInterviewVariable("AdminConfigFile");
        String password = OPatchOMSEnv.getInterviewVariable("AdminKeyFile");
        if (userName != null && password != null && new File(userName).isFile() && new File(password).isFile())
        {
            String[] credentials = WebLogicSecurity.getCredentials(userName, password);
            userName = credentials[0];
            password = credentials[1];
        }
        StringBuffer buff = new StringBuffer("ProductDriverWrapper::init() ");
        buff.append(oh).append(" admin server ").append(adminURL).append(" user ").append(userName);
        OLogger.debug(buff);

        String[] url = OPatchOMSSessionHelper.parseServerURL(adminURL.trim());
        int port;
        try
        {
            port = Integer.parseInt(url[2]);
        }
        catch (NumberFormatException e)
        {
            throw new RuntimeException("Admin Server port is not valid: " + url[2]);
        }
        GCDomainJMXProductDriver driver = new GCDomainJMXProductDriver(DOMAIN_NAME, oh);
        driver.discover(url[0], url[1], port, userName, password);
        productDriver = driver;
    }

    public static SystemInstance getSystemInstance()
    {
        return productDriver == null ? null : productDriver.getSystemInstance();
    }

    public static String getReposUsername()
    {
        return productDriver == null ? null : productDriver.getReposUsername();
    }

    public static String getReposPassword()
    {
        return productDriver == null ? null : productDriver.getReposPassword();
    }

    /**
     * @return the connect descriptor of the repository
     */
    public static String getEMReposConnectionString()
    {
        return productDriver == null ? null : productDriver.getReposConnectString();
    }

    /**
     * The user that owns the OMS: the system property OPatchAuto.OMS_USER, else the owner of the home.
     * @param oh the OMS home
     * @throws OMSUserNotFoundException if the owner of the home can't be read
     */
    public static String getOMSUser(String oh)
    {
        String user = System.getProperty(GCDomainJMXProductDriverConstants.SYSTEM_PROPERTY_OMS_USER);
        if (user != null && !user.equals(""))
        {
            return user;
        }
        try
        {
            return Files.getOwner(new File(oh).toPath()).getName();
        }
        catch (IOException e)
        {
            throw new OMSUserNotFoundException("OMSPatcher could not find the owner of the OMS home " + oh + ": " + e.getMessage(), e);
        }
    }

    /**
     * The name of a home of the OMS: the OMS home's for the core home, the plug-in's for a plug-in home,
     * else the folder name.
     * @param coreOH the OMS platform home
     * @param oh the home
     */
    public static String getHomeName(String coreOH, String oh)
    {
        SystemInstance instance = getSystemInstance();
        if (instance != null)
        {
            for (BaseClass entity : instance.getEntities())
            {
                if (!(entity instanceof OMSSystem))
                    continue;
                List<OMS> omss = ((OMSSystem) entity).getPrimaryOMSs();
                if (omss.isEmpty())
                    continue;
                OMSHome omsHome = omss.get(0).getOMSHome();
                if (isSamePath(coreOH, oh) && isSamePath(omsHome.getPath(), oh))
                {
                    return omsHome.getName();
                }
                for (PluginHome pluginHome : omsHome.getHomePlugins())
                {
                    if (isSamePath(pluginHome.getPath(), oh))
                    {
                        return pluginHome.getName();
                    }
                }
            }
        }
        return new File(oh).getName();
    }

    /**
     * The local host as the product driver found it (the listen address of the local OMS), else this
     * machine's host name.
     */
    public static String getLocalHostAddress()
    {
        if (productDriver != null && productDriver.getLocalInfo() != null)
        {
            return productDriver.getLocalInfo().getLocalHostName();
        }
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (IOException e)
        {
            return OPatchOMSEnv.getLocalHost();
        }
    }

    /**
     * @param host a host name or address; empty stands for the local host
     * @return true if the host is an address of a network interface of this machine
     */
    public static boolean isLocalHost(String host)
    {
        if (host == null || host.equals(""))
        {
            return true;
        }
        try
        {
            return NetworkInterface.getByInetAddress(InetAddress.getByName(host)) != null;
        }
        catch (Exception e)
        {
            OLogger.debug("ProductDriverWrapper::isLocalHost() " + host + ": " + e.getMessage());
            return false;
        }
    }

    private static boolean isSamePath(String path1, String path2)
    {
        try
        {
            return new File(path1).getCanonicalPath().equals(new File(path2).getCanonicalPath());
        }
        catch (IOException e)
        {
            return new File(path1).getAbsolutePath().equals(new File(path2).getAbsolutePath());
        }
    }

    /**
     * The repository connect descriptor of the OMS instance: EM_REPOS_CONNECTDESCRIPTOR of
     * em/EMGC_*&#47;emgc.properties in the instance base of the GCDomain.
     */
    private static String getConnectDescriptor()
    {
        String domainHome = FmwHelper.getDomainHome(DOMAIN_NAME);
        File emDir = new File(domainHome.substring(0, domainHome.indexOf("user_projects")) + "em");
        File[] instances = emDir.listFiles();
        if (instances != null)
        {
            for (File instance : instances)
            {
                File propertiesFile = new File(instance, "emgc.properties");
                if (!instance.getName().startsWith("EMGC_") || !propertiesFile.isFile())
                    continue;
                Properties prop = new Properties();
                try
                {
                    InputStream in = new FileInputStream(propertiesFile);
                    try
                    {
                        prop.load(in);
                    }
                    finally
                    {
                        in.close();
                    }
                }
                catch (IOException e)
                {
                    throw new GCDomainRepositoryDownException("Failed to read " + propertiesFile + ": " + e.getMessage(), e);
                }
                String descriptor = prop.getProperty("EM_REPOS_CONNECTDESCRIPTOR");
                if (descriptor != null && !descriptor.trim().equals(""))
                {
                    return descriptor.trim();
                }
            }
        }
        throw new GCDomainRepositoryDownException("OMSPatcher found no repository connect descriptor (EM_REPOS_CONNECTDESCRIPTOR) in the OMS instance base " + emDir);
    }
}
