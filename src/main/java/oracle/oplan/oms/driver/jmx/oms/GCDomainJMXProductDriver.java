package oracle.oplan.oms.driver.jmx.oms;

import com.oracle.cie.gdr.external.InventoryException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import model.SystemInstance;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.DB;
import model.fafmw.WLServer;
import model.oms.EMConsole;
import model.oms.EMplatform;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.oms.PluginHome;

import oracle.jdbc.driver.OracleDriver;
import oracle.osysmodel.driver.sdk.productdriver.LocalInfo;
import oracle.osysmodel.driver.sdk.productdriver.ProductDriver;

/**
 * Live product driver of the GCDomain. It discovers the OMS configuration:
 * the OMS servers of the domain (the servers on which both emgc and empbs are deployed), read from the
 * domain's admin server over JMX, or the OMS instances registered in the repository; the OMS platform home
 * and its plug-in homes, read from the NextGen inventory of the home; and the repository database with its
 * connect descriptor and credentials. OMS instances of another domain in the repository are the standby OMSs.
 */
public class GCDomainJMXProductDriver extends ProductDriver {

    private static Logger logger = Logger.getLogger(GCDomainJMXProductDriver.class.getName());

    private String domainName = null;
    private String oracleHomePath = null;
    private DistributionEntity distribution = null;
    private NGOUIInventoryUtil inventoryUtil = null;

    private String reposUsername = null;
    private String reposPassword = null;
    private String reposConnectString = null;

    private SystemInstance systemInstance = null;
    private LocalInfo localInfo = null;

    /**
     * Reads the OMS platform home and its plug-ins from the NextGen inventory of the home.
     * @param domainName the OMS domain, e.g. GCDomain
     * @param oracleHomePath the OMS platform home
     * @throws OUIInitException if the inventory of the home can't be read
     * @throws PlatformHomeException if the home is not an OMS platform home
     */
    public GCDomainJMXProductDriver(String domainName, String oracleHomePath) {
        this.domainName = domainName;
        this.oracleHomePath = new File(oracleHomePath).getAbsolutePath();
        try {
            inventoryUtil = NGOUIInventoryFactory.getInventoryUtil(this.oracleHomePath);
        } catch (InventoryException e) {
            throw new OUIInitException("Failed to read the inventory of the Oracle home " + this.oracleHomePath + ": " + e.getMessage(), e);
        }
        distribution = inventoryUtil.getDistributionEntity();
        if (distribution == null || !distribution.getDistributionName().equals("Oracle_Management_Server")) {
            throw new PlatformHomeException("The Oracle home " + this.oracleHomePath + " is not an OMS platform home.");
        }
    }

    /**
     * Discovers the configuration from the domain's admin server.
     * @param protocol the protocol of the admin server URL, e.g. t3s
     * @param host the admin server host
     * @param port the admin server port
     * @param userName the admin user
     * @param password the admin user's password
     * @throws InvalidCredentialException if the admin server refuses the credentials
     * @throws GCDomainRepositoryDownException if the repository can't be reached
     */
    public void discover(String protocol, String host, int port, String userName, String password) {
        JMXConnector connector = null;
        String adminURL = protocol + "://" + host + ":" + port;
        try {
            JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port,
                    GCDomainJMXProductDriverConstants.jndiroot + GCDomainJMXProductDriverConstants.domainruntime);
            Hashtable<String, Object> env = new Hashtable<String, Object>();
            env.put(Context.SECURITY_PRINCIPAL, userName);
            env.put(Context.SECURITY_CREDENTIALS, password);
            env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, GCDomainJMXProductDriverConstants.jmx_provider_package);
            try {
                connector = JMXConnectorFactory.connect(serviceURL, env);
            } catch (SecurityException e) {
                throw new InvalidCredentialException("Unable to log on to the admin server " + adminURL + " as " + userName + ": " + e.getMessage(), e);
            }
            MBeanServerConnection connection = connector.getMBeanServerConnection();

            // servers of the domain by name
            Map<String, WLServer> servers = new LinkedHashMap<String, WLServer>();
            for (ObjectName server : connection.queryNames(new ObjectName(GCDomainJMXProductDriverConstants.serverObjectName), null)) {
                WLServer wlServer = new WLServer();
                wlServer.setName((String) connection.getAttribute(server, "Name"));
                String listenAddress = (String) connection.getAttribute(server, "ListenAddress");
                wlServer.setListenAddress(listenAddress == null || listenAddress.equals("") ? host : listenAddress);
                wlServer.setDisplayName(wlServer.getName());
                servers.put(wlServer.getName(), wlServer);
            }

            // an OMS is a server on which both emgc and empbs are deployed
            List<String> consoleServers = getTargets(connection, new ObjectName(GCDomainJMXProductDriverConstants.emgcObjectName));
            List<String> platformServers = new ArrayList<String>();
            for (ObjectName app : connection.queryNames(new ObjectName(GCDomainJMXProductDriverConstants.appDeploymentObjectName), null)) {
                if ("empbs".equals(app.getKeyProperty("Name"))) {
                    platformServers = getTargets(connection, app);
                }
            }
            List<WLServer> omsServers = new ArrayList<WLServer>();
            for (String name : consoleServers) {
                if (platformServers.contains(name) && servers.containsKey(name)) {
                    omsServers.add(servers.get(name));
                }
            }
            if (omsServers.isEmpty()) {
                throw new RuntimeException(GCDomainJMXProductDriverConstants.S_NO_OMS_FOUND);
            }

            CompositeData credential = (CompositeData) connection.invoke(new ObjectName(GCDomainJMXProductDriverConstants.repositoryObjectName),
                    GCDomainJMXProductDriverConstants.credOperationName,
                    new Object[] { GCDomainJMXProductDriverConstants.credOperationArg1, GCDomainJMXProductDriverConstants.credOperationArg2 },
                    new String[] { String.class.getName(), String.class.getName() });
            reposUsername = (String) credential.get("username");
            reposPassword = (String) credential.get("password");
            reposConnectString = (String) credential.get("connectDescriptor");

            build(omsServers, getStandByServers());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(GCDomainJMXProductDriverConstants.S_FAILED_TO_BUILD_GRAPH + e.getMessage(), e);
        } finally {
            if (connector != null) {
                try {
                    connector.close();
                } catch (IOException e) {
                    logger.warning(GCDomainJMXProductDriverConstants.S_FAILED_TO_DISCONNECT + e.getMessage());
                }
            }
        }
    }

    /**
     * Discovers the configuration from the repository: the OMS instances registered in it.
     * @param connectDescriptor the repository connect descriptor
     * @param userName the repository user
     * @param password the repository user's password
     * @throws GCDomainRepositoryDownException if the repository can't be reached
     */
    public void discoverFromRepository(String connectDescriptor, String userName, String password) {
        reposUsername = userName;
        reposPassword = password;
        reposConnectString = connectDescriptor;
        List<WLServer> primary = new ArrayList<WLServer>();
        List<WLServer> standBy = new ArrayList<WLServer>();
        readOMSInstances(primary, standBy);
        if (primary.isEmpty()) {
            throw new RuntimeException(GCDomainJMXProductDriverConstants.S_NO_OMS_FOUND);
        }
        build(primary, standBy);
    }

    private List<WLServer> getStandByServers() {
        List<WLServer> primary = new ArrayList<WLServer>();
        List<WLServer> standBy = new ArrayList<WLServer>();
        readOMSInstances(primary, standBy);
        return standBy;
    }

    /**
     * Reads the OMS (platform) instances of the repository: those of this domain into primary, the others
     * into standBy.
     */
    private void readOMSInstances(List<WLServer> primary, List<WLServer> standBy) {
        Connection conn = null;
        try {
            DriverManager.registerDriver(new OracleDriver());
            conn = DriverManager.getConnection("jdbc:oracle:thin:@" + reposConnectString, reposUsername, reposPassword);
            PreparedStatement stmt = conn.prepareStatement(GCDomainJMXProductDriverConstants.S_QUERY_ALL_OMS_INSTANCE);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                WLServer server = new WLServer();
                server.setName(rs.getString("server_name"));
                server.setDisplayName(server.getName());
                server.setListenAddress(rs.getString("host_name"));
                if (domainName.equals(rs.getString("value"))) {
                    primary.add(server);
                } else {
                    standBy.add(server);
                }
            }
            stmt.close();
        } catch (SQLException e) {
            throw new GCDomainRepositoryDownException("Failed to connect to the repository " + reposConnectString + ": " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    logger.warning(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds the system instance: the OMS system with its primary and standby OMSs.
     */
    private void build(List<WLServer> primary, List<WLServer> standBy) {
        DB db = new DB();
        db.setName(reposConnectString);
        db.setConnectionString(reposConnectString);
        db.setDisplayName(reposConnectString);

        OMSSystem omsSystem = new OMSSystem();
        omsSystem.setName(domainName);
        omsSystem.setDisplayName("OMS");
        for (WLServer server : primary) {
            omsSystem.getPrimaryOMSs().add(createOMS(server, db));
        }
        List<OMS> standByOMSs = new ArrayList<OMS>();
        for (WLServer server : standBy) {
            standByOMSs.add(createOMS(server, db));
        }
        if (!standByOMSs.isEmpty()) {
            omsSystem.setStandByOMSs(standByOMSs);
        }

        systemInstance = new SystemInstance();
        systemInstance.getEntities().add(omsSystem);
        localInfo = null;
    }

    private OMS createOMS(WLServer server, DB db) {
        Host host = new Host();
        host.setName(server.getListenAddress());
        host.setHostName(server.getListenAddress());
        host.setNodeName(server.getListenAddress());
        host.setDisplayName(server.getListenAddress());
        List<Host> hosts = new ArrayList<Host>();
        hosts.add(host);

        OMSHome omsHome = new OMSHome();
        omsHome.setName(distribution.getCoreFeatureSet().getFeatureSetName());
        omsHome.setPath(oracleHomePath);
        omsHome.setHomeType("oms");
        omsHome.setOwner(getOwner(oracleHomePath));
        omsHome.setHosts(hosts);
        omsHome.setDisplayName(oracleHomePath);
        omsHome.getHomePlugins().addAll(getPluginHomes(hosts));

        EMplatform platform = new EMplatform();
        platform.setWLServer(server);
        EMConsole console = new EMConsole();
        console.setWLServer(server);

        OMS oms = new OMS();
        oms.setName(server.getName());
        oms.setDisplayName(server.getName());
        oms.setOMSHome(omsHome);
        oms.setDB(db);
        oms.setEMplatform(platform);
        oms.setEMConsole(console);
        return oms;
    }

    /**
     * The plug-in homes of the platform home: the product directory of each plug-in feature set.
     */
    private List<PluginHome> getPluginHomes(List<Host> hosts) {
        List<PluginHome> pluginHomes = new ArrayList<PluginHome>();
        List<String> paths = new ArrayList<String>();
        for (FeatureSetEntity fse : distribution.getFeatureSets()) {
            Set dirs;
            try {
                dirs = inventoryUtil.getProductDirectories(fse.getFeatureSetName(), fse.getFeatureSetVersion(),
                        GCDomainJMXProductDriverConstants.PLUGIN_SYMBOL);
            } catch (InventoryException e) {
                throw new OUIInitException("Failed to read the plug-in home of " + fse.getFeatureSetName() + ": " + e.getMessage(), e);
            }
            Iterator it = dirs.iterator();
            if (!it.hasNext()) {
                continue;
            }
            File dir = new File(oracleHomePath, (String) it.next());
            File pluginDir = new File(dir, fse.getFeatureSetName() + "_" + fse.getFeatureSetVersion());
            String path = (pluginDir.isDirectory() ? pluginDir : dir).getPath();
            if (paths.contains(path)) {
                continue;
            }
            paths.add(path);
            PluginHome pluginHome = new PluginHome();
            pluginHome.setName(fse.getFeatureSetName());
            pluginHome.setPath(path);
            pluginHome.setHomeType("plugin");
            pluginHome.setOwner(getOwner(path));
            pluginHome.setHosts(hosts);
            pluginHomes.add(pluginHome);
        }
        return pluginHomes;
    }

    private static String getOwner(String path) {
        try {
            return Files.getOwner(new File(path).toPath()).getName();
        } catch (IOException e) {
            logger.warning("Failed to read the owner of " + path + ": " + e.getMessage());
            return null;
        }
    }

    private static List<String> getTargets(MBeanServerConnection connection, ObjectName app) throws Exception {
        List<String> names = new ArrayList<String>();
        if (!connection.isRegistered(app)) {
            return names;
        }
        ObjectName[] targets = (ObjectName[]) connection.getAttribute(app, "Targets");
        if (targets == null) {
            throw new RuntimeException(GCDomainJMXProductDriverConstants.S_FAILED_TO_GET_APP_INFO + app.getKeyProperty("Name"));
        }
        for (ObjectName target : targets) {
            names.add(target.getKeyProperty("Name"));
        }
        return names;
    }

    public SystemInstance getSystemInstance() {
        return systemInstance;
    }

    /**
     * The OMS homes of the primary OMSs, and the local host (the first after sorting the hosts of the OMSs).
     */
    public LocalInfo getLocalInfo() {
        if (localInfo == null && systemInstance != null) {
            localInfo = new LocalInfo();
            localInfo.setOracleHomes(new ArrayList<OracleHome>());
            List<Host> hosts = new ArrayList<Host>();
            OMSSystem omsSystem = (OMSSystem) systemInstance.getEntities().get(0);
            for (OMS oms : omsSystem.getPrimaryOMSs()) {
                localInfo.getOracleHomes().add(oms.getOMSHome());
                hosts.add(oms.getOMSHome().getHosts().get(0));
            }
            Collections.sort(hosts, new HostComparator());
            localInfo.setLocalHostName(hosts.get(0).getHostName());
            localInfo.setLocalHost(hosts.get(0));
        }
        return localInfo;
    }

    public String getReposUsername() {
        return reposUsername;
    }

    public String getReposPassword() {
        return reposPassword;
    }

    public String getReposConnectString() {
        return reposConnectString;
    }
}
