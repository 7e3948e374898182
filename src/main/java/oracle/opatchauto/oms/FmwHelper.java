package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatchauto.oms.opatchomslogger.OLogger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Finds the WebLogic (FMW) domain of the OMS and reads what its configuration tells of the admin server.
 */
public class FmwHelper
{
    private FmwHelper()
    {
    }

    /**
     * Returns the home of the given domain of the OMS Oracle home: the domain is looked for in
     * &lt;OH&gt;/user_projects/domains (the middleware home's default) and in the instance base
     * &lt;OH&gt;/../gc_inst/user_projects/domains beside it.
     * @param domainName the domain name, e.g. GCDomain
     * @return the absolute path of the domain home
     * @throws RuntimeException if the domain is found in none or in both places
     */
    public static String getDomainHome(String domainName)
    {
        String oracleHome = OPatchOMSEnv.getOracleHome();
        String domainsPath = "user_projects" + File.separator + "domains" + File.separator + domainName;
        File[] candidates = { new File(oracleHome, domainsPath),
                              new File(new File(new File(oracleHome).getAbsoluteFile().getParentFile(), "gc_inst"), domainsPath) };
        List<File> found = new ArrayList<File>();
        for (File candidate : candidates)
        {
            if (candidate.isDirectory())
            {
                found.add(candidate.getAbsoluteFile());
            }
        }
        StringBuffer buff = new StringBuffer("FmwHelper::getDomainHome() domain \"");
        buff.append(domainName).append("\" found at ").append(found);
        OLogger.debug(buff);
        if (found.size() == 0)
        {
            throw new RuntimeException(OLogger.getString(OMSResID.S_FMW_DEFAULT_DOMAIN_NOTFOUND) + " (" + domainName + ", Oracle home " + oracleHome + ")");
        }
        if (found.size() > 1)
        {
            throw new RuntimeException(OLogger.getString(OMSResID.S_FMW_MULTIPLE_DOMAINS_CONFIGURED) + " (" + domainName + ": " + found + ")");
        }
        return found.get(0).getPath();
    }

    /**
     * Returns the URL of the domain's admin server from the domain configuration (config/config.xml):
     * t3s://&lt;listen address&gt;:&lt;SSL listen port&gt; when SSL is enabled on it, t3://&lt;listen address&gt;:&lt;listen port&gt; otherwise.
     * @param domainName the domain name
     * @return the admin URL, or null if the configuration can't be read
     */
    public static String getAdminURL(String domainName)
    {
        try
        {
            Element adminServer = getAdminServer(getDomainHome(domainName));
            String host = text(adminServer, "listen-address");
            if (host == null || host.equals(""))
            {
                host = InetAddress.getLocalHost().getCanonicalHostName();
            }
            Element ssl = child(adminServer, "ssl");
            if (ssl != null && "true".equals(text(ssl, "enabled")))
            {
                String sslPort = text(ssl, "listen-port");
                return "t3s://" + host + ":" + (sslPort == null ? "7002" : sslPort);
            }
            String port = text(adminServer, "listen-port");
            return "t3://" + host + ":" + (port == null ? "7001" : port);
        }
        catch (Exception e)
        {
            OLogger.debug("FmwHelper::getAdminURL() could not read the admin server URL: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the user name of the admin server's boot identity (servers/&lt;admin server&gt;/security/boot.properties)
     * of the GCDomain, when it is not encrypted.
     * @return the user name, or null if it can't be read
     */
    public static String getDefaultAdminServerUserName()
    {
        try
        {
            String domainHome = getDomainHome("GCDomain");
            String adminServerName = text(getAdminServer(domainHome), "name");
            File bootFile = new File(domainHome, "servers" + File.separator + adminServerName + File.separator + "security" + File.separator + "boot.properties");
            Properties boot = new Properties();
            InputStream in = new FileInputStream(bootFile);
            try
            {
                boot.load(in);
            }
            finally
            {
                in.close();
            }
            String userName = boot.getProperty("username");
            if (userName == null || userName.startsWith("{"))
            {
                return null;
            }
            return userName.trim();
        }
        catch (Exception e)
        {
            OLogger.debug("FmwHelper::getDefaultAdminServerUserName() could not read the admin user name: " + e.getMessage());
            return null;
        }
    }

    private static Element getAdminServer(String domainHome) throws Exception
    {
        File configFile = new File(domainHome, "config" + File.separator + "config.xml");
        Element domain = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile).getDocumentElement();
        String adminServerName = text(domain, "admin-server-name");
        NodeList nodes = domain.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            if (n instanceof Element && "server".equals(((Element) n).getTagName()) && text((Element) n, "name").equals(adminServerName))
            {
                return (Element) n;
            }
        }
        throw new IOException("No admin server " + adminServerName + " in " + configFile);
    }

    private static Element child(Element parent, String tag)
    {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            if (n instanceof Element && tag.equals(((Element) n).getTagName()))
            {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String tag)
    {
        Element e = child(parent, tag);
        return e == null ? null : e.getTextContent().trim();
    }
}
