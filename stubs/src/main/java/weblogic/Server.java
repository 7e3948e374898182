// Stand-in for the WebLogic admin server of a domain (GCDomain): reads the domain's config/config.xml and
// serves, over JMX (the JDK's RMI connector, on the loopback interface only, at the JNDI name
// weblogic.management.mbeanservers.domainruntime), the MBeans OMSPatcher reads: com.bea:Name=<server>,Type=Server
// (Name, ListenAddress, ListenPort, SSLListenPort (the admin server's: the port it is started on), State: RUNNING
// for the admin server, which this process is, UNKNOWN for the other servers, which it doesn't see),
// com.bea:Name=<app>,Type=AppDeployment (Name, Targets) and
// com.oracle.jps:type=JpsCredentialStore (getGenericCredential(map, key)). Logins are checked against the users
// of the config's security-configuration. Clients reach it with the URL t3s://localhost:<port> through the
// weblogic.management.remote provider package. Start: stubs/bin/startAdminServer.sh <domain home> [port].
package weblogic;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Server
{
    public static final String DOMAIN_RUNTIME = "weblogic.management.mbeanservers.domainruntime";

    private final Registry registry;
    private final JMXConnectorServer connector;
    private final int port;

    private Server(Registry registry, JMXConnectorServer connector, int port)
    {
        this.registry = registry;
        this.connector = connector;
        this.port = port;
    }

    /** The admin URL clients use. */
    public String getURL()
    {
        // The URL names the t3s scheme, but the connector that start creates is the JDK's plain
        // RMI one without TLS, unlike WebLogic's t3s listener.
        return "t3s://localhost:" + port;
    }

    public void stop() throws IOException
    {
        connector.stop();
        UnicastRemoteObject.unexportObject(registry, true);
    }

    /**
     * Starts the admin server of the domain in domainHome on the loopback port given, or (port <= 0) on the
     * admin server's SSL listen port (else listen port) of config/config.xml.
     */
    public static Server start(File domainHome, int port) throws Exception
    {
        File configFile = new File(new File(domainHome, "config"), "config.xml");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile);
        Element domain = doc.getDocumentElement();
        String adminServerName = text(domain, "admin-server-name");

        MBeanServer mbs = MBeanServerFactory.newMBeanServer();
        int adminPort = -1;
        for (Element server : children(domain, "server"))
        {
            String name = text(server, "name");
            Map<String, Object> attrs = new LinkedHashMap<String, Object>();
            attrs.put("Name", name);
            attrs.put("ListenAddress", text(server, "listen-address") == null ? "" : text(server, "listen-address"));
            attrs.put("ListenPort", Integer.valueOf(text(server, "listen-port") == null ? "7001" : text(server, "listen-port")));
            Element ssl = child(server, "ssl");
            // With no ssl listen-port in config.xml the stub reports -1, whereas WebLogic falls
            // back to its default SSL listen port of 7002.
            int sslPort = ssl != null && text(ssl, "listen-port") != null ? Integer.parseInt(text(ssl, "listen-port")) : -1;
            if (name.equals(adminServerName) && port > 0)
            {
                // the admin server listens where it is started
                sslPort = port;
            }
            attrs.put("SSLListenPort", Integer.valueOf(sslPort));
            attrs.put("State", name.equals(adminServerName) ? "RUNNING" : "UNKNOWN");
            mbs.registerMBean(new ConfigMBean(attrs), new ObjectName("com.bea:Name=" + name + ",Type=Server"));
            if (name.equals(adminServerName))
            {
                adminPort = sslPort > 0 ? sslPort : (Integer) attrs.get("ListenPort");
            }
        }
        for (Element app : children(domain, "app-deployment"))
        {
            String name = text(app, "name");
            List<ObjectName> targets = new ArrayList<ObjectName>();
            for (Element target : children(app, "target"))
            {
                for (String t : target.getTextContent().split(","))
                {
                    targets.add(new ObjectName("com.bea:Name=" + t.trim() + ",Type=Server"));
                }
            }
            Map<String, Object> attrs = new LinkedHashMap<String, Object>();
            attrs.put("Name", name);
            attrs.put("Targets", targets.toArray(new ObjectName[0]));
            mbs.registerMBean(new ConfigMBean(attrs), new ObjectName("com.bea:Name=" + name + ",Type=AppDeployment"));
        }
        mbs.registerMBean(new CredentialStoreMBean(child(domain, "credential-store")),
                new ObjectName("com.oracle.jps:type=JpsCredentialStore"));

        // Users and their plain-text passwords come from config.xml here, whereas WebLogic keeps
        // its users in the embedded LDAP store of its security realm, not in config.xml.
        final Map<String, String> users = new HashMap<String, String>();
        Element security = child(domain, "security-configuration");
        if (security != null)
        {
            for (Element user : children(security, "user"))
            {
                users.put(text(user, "name"), text(user, "password"));
            }
        }

        if (port <= 0)
        {
            port = adminPort;
        }
        String loopbackHost = InetAddress.getLoopbackAddress().getHostAddress();
        System.setProperty("java.rmi.server.hostname", loopbackHost);
        RMIServerSocketFactory loopback = new LoopbackSocketFactory();
        Registry registry = LocateRegistry.createRegistry(port, null, loopback);
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
        env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator()
        {
            public Subject authenticate(Object credentials)
            {
                if (credentials instanceof String[] && ((String[]) credentials).length == 2)
                {
                    String[] up = (String[]) credentials;
                    // A login succeeds only on an exact password match. There are no groups or
                    // roles, so any listed user may read every MBean, whereas WebLogic limits
                    // MBean access by security role.
                    if (up[0] != null && up[1] != null && up[1].equals(users.get(up[0])))
                    {
                        Subject s = new Subject();
                        s.getPrincipals().add(new JMXPrincipal(up[0]));
                        return s;
                    }
                }
                throw new SecurityException("User failed to be authenticated.");
            }
        });
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi://" + loopbackHost + "/jndi/rmi://" + loopbackHost + ":" + port + "/"
                + DOMAIN_RUNTIME);
        JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbs);
        try
        {
            connector.start();
        }
        catch (IOException e)
        {
            UnicastRemoteObject.unexportObject(registry, true);
            throw e;
        }
        return new Server(registry, connector, port);
    }

    public static void main(String[] args) throws Exception
    {
        File domainHome = new File(args.length > 0 ? args[0] : System.getProperty("weblogic.RootDirectory", "."));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : -1;
        Server server = start(domainHome.getAbsoluteFile(), port);
        System.out.println("<Server started in RUNNING mode> admin server of " + domainHome.getAbsolutePath() + " at " + server.getURL());
        // The process blocks until it is killed. There is no shutdown command as in WebLogic, only
        // stop() called from code.
        Thread.currentThread().join();
    }

    private static class LoopbackSocketFactory implements RMIServerSocketFactory
    {
        public ServerSocket createServerSocket(int port) throws IOException
        {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }

        public boolean equals(Object o)
        {
            return o instanceof LoopbackSocketFactory;
        }

        public int hashCode()
        {
            return LoopbackSocketFactory.class.hashCode();
        }
    }

    /** A read-only MBean of configuration attributes. */
    private static class ConfigMBean implements DynamicMBean
    {
        private final Map<String, Object> attrs;

        ConfigMBean(Map<String, Object> attrs)
        {
            this.attrs = attrs;
        }

        public Object getAttribute(String name) throws AttributeNotFoundException
        {
            if (!attrs.containsKey(name))
            {
                throw new AttributeNotFoundException(name);
            }
            return attrs.get(name);
        }

        public AttributeList getAttributes(String[] names)
        {
            AttributeList list = new AttributeList();
            for (String n : names)
            {
                if (attrs.containsKey(n))
                {
                    list.add(new Attribute(n, attrs.get(n)));
                }
            }
            return list;
        }

        public void setAttribute(Attribute attribute) throws AttributeNotFoundException
        {
            throw new AttributeNotFoundException(attribute.getName() + " is read-only");
        }

        public AttributeList setAttributes(AttributeList attributes)
        {
            return new AttributeList();
        }

        public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException
        {
            throw new ReflectionException(new NoSuchMethodException(actionName));
        }

        public MBeanInfo getMBeanInfo()
        {
            List<MBeanAttributeInfo> infos = new ArrayList<MBeanAttributeInfo>();
            for (Map.Entry<String, Object> e : attrs.entrySet())
            {
                infos.add(new MBeanAttributeInfo(e.getKey(), e.getValue().getClass().getName(), e.getKey(), true, false, false));
            }
            return new MBeanInfo(getClass().getName(), "configuration", infos.toArray(new MBeanAttributeInfo[0]), null, null, null);
        }
    }

    /** The JPS credential store: generic credentials (user name, password, connect descriptor) by map and key. */
    private static class CredentialStoreMBean implements DynamicMBean
    {
        private static final String[] ITEMS = { "username", "password", "connectDescriptor" };
        private final Map<String, String[]> credentials = new HashMap<String, String[]>();

        CredentialStoreMBean(Element store)
        {
            if (store != null)
            {
                for (Element c : children(store, "credential"))
                {
                    credentials.put(text(c, "map") + "/" + text(c, "key"),
                            new String[] { text(c, "username"), text(c, "password"), text(c, "connect-descriptor") });
                }
            }
        }

        public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException
        {
            if (!"getGenericCredential".equals(actionName) || params == null || params.length != 2)
            {
                throw new ReflectionException(new NoSuchMethodException(actionName));
            }
            String[] c = credentials.get(params[0] + "/" + params[1]);
            if (c == null)
            {
                throw new MBeanException(new IllegalArgumentException("No credential for map " + params[0] + " and key " + params[1]));
            }
            try
            {
                CompositeType type = new CompositeType("GenericCredential", "generic credential", ITEMS, ITEMS,
                        new OpenType<?>[] { SimpleType.STRING, SimpleType.STRING, SimpleType.STRING });
                return new CompositeDataSupport(type, ITEMS, c);
            }
            catch (Exception e)
            {
                throw new MBeanException(e);
            }
        }

        public Object getAttribute(String attribute) throws AttributeNotFoundException
        {
            throw new AttributeNotFoundException(attribute);
        }

        public void setAttribute(Attribute attribute) throws AttributeNotFoundException
        {
            throw new AttributeNotFoundException(attribute.getName());
        }

        public AttributeList getAttributes(String[] attributes)
        {
            return new AttributeList();
        }

        public AttributeList setAttributes(AttributeList attributes)
        {
            return new AttributeList();
        }

        public MBeanInfo getMBeanInfo()
        {
            MBeanParameterInfo[] sig = { new MBeanParameterInfo("map", String.class.getName(), "credential map"),
                    new MBeanParameterInfo("key", String.class.getName(), "credential key") };
            MBeanOperationInfo op = new MBeanOperationInfo("getGenericCredential", "generic credential", sig,
                    "javax.management.openmbean.CompositeData", MBeanOperationInfo.INFO);
            return new MBeanInfo(getClass().getName(), "JPS credential store", null, null, new MBeanOperationInfo[] { op }, null);
        }
    }

    private static List<Element> children(Element parent, String tag)
    {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            if (n instanceof Element && tag.equals(((Element) n).getTagName()))
            {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element parent, String tag)
    {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element parent, String tag)
    {
        Element e = child(parent, tag);
        return e == null ? null : e.getTextContent().trim();
    }
}
