/*
 * Builds the OMS configuration graph from a SystemInstance and then presents it as a Swing tree.
 * constructConfigGraph reads the OMSSystem entities from the inherited si. It inserts the DB, each
 * primary and standby OMS, and a synthesized OracleHome and Host per OMS into the inherited
 * adjacencyListGraph, with edges from OMS to home and from home to host. createTreeTable then
 * walks the graph's vertices and follows those edges, so it needs constructConfigGraph to have run
 * first. initLocalHost derives a Host from a primary OMS's WebLogic listen address.
 */
package oracle.oplan.oms.graphlib;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import model.BaseClass;
import model.SystemInstance;
import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.DB;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.oms.PluginHome;

import oracle.oplan.sdk.graphlib.ConfigGraph;

public class OMSConfigGraph extends ConfigGraph {
	public OMSConfigGraph(VertexComp vertexComp, SystemInstance si) {
		super(vertexComp, si);
	}

	public OMSConfigGraph(SystemInstance si, Host localHost) {
		super(si, localHost);
	}

	/**
	 * Returns a rootVertex
	 */
	public AbstractBaseTarget getRootVertex() {
		OMSSystem oms = new OMSSystem();
		oms.setDisplayName("OMS");
		return oms;
	}

	/**
	 * Init hostname and nodename to be the local listen address
	 */
	public Host initLocalHost(SystemInstance si, Host localHost) {
		List<BaseClass> list = si.getEntities();
		if (localHost == null) {
			Iterator<BaseClass> iter = list.iterator();
			while (iter.hasNext()) {
				BaseClass bc = iter.next();
				if (bc instanceof OMSSystem) {
					OMSSystem omsSys = (OMSSystem) bc;
					Iterator<OMS> iterator = omsSys.getPrimaryOMSs().iterator();
					if (iterator.hasNext()) {
						OMS om = iterator.next();
						String listenAddress = om.getEMplatform().getWLServer()
								.getListenAddress();
						localHost = new Host();
						localHost.setName(listenAddress);
						localHost.setHostName(listenAddress);
						localHost.setNodeName(listenAddress);
					}
				}
			}
		}
		return localHost;
	}

	/**
	 * Creates Tree Table node
	 */
	public DefaultMutableTreeNode createTreeTable() {
		OMSSystem rootOMS = new OMSSystem();
		rootOMS.setDisplayName("OMS System");
		DefaultMutableTreeNode rootOMSNode = new DefaultMutableTreeNode(rootOMS);
		int remoteOMSNo = 1;
		DB db = null;
		for (AbstractBaseTarget vertex : super.getVertices()) {
			if (vertex instanceof OMS) {
				OMS oms = (OMS) vertex;
				// The DB comes from the first OMS vertex whose getDB is non-null, and later OMSs
				// do not replace it.
				if (db == null)
					db = oms.getDB();
				List<OracleHome> oracleHomes = super.getConnectedTargets(vertex,
						OracleHome.class);
				List<Host> hosts = super.getConnectedTargets(oracleHomes.get(0),
						Host.class);
				Host omh = hosts.get(0);

				OMSHome omsHome = oms.getOMSHome();
				// This changes the display name and description on the shared model objects, not
				// on copies, so other views of the OMS home see the path label.
				omsHome.setDisplayName(omsHome.getPath());
				omsHome.setDescription("Core Home");
				List<PluginHome> pluginHomes = omsHome.getHomePlugins();

				DefaultMutableTreeNode omsNode = new DefaultMutableTreeNode(oms);
				DefaultMutableTreeNode hostNode = new DefaultMutableTreeNode(
						omh);
				DefaultMutableTreeNode omsHomeNode = new DefaultMutableTreeNode(
						omsHome);
				rootOMSNode.add(omsNode);
				omsNode.add(hostNode);
				hostNode.add(omsHomeNode);
				for (PluginHome ph : pluginHomes) {
					DefaultMutableTreeNode phNode = new DefaultMutableTreeNode(
							ph);
					ph.setDisplayName(ph.getPath());
					ph.setDescription("Plugin Home");
					omsHomeNode.add(phNode);
				}
			}
		}

		// If no OMS supplied a DB, the root holds only OMS nodes.
		if (db != null) {
			db.setDisplayName(db.getConnectionString());
			DefaultMutableTreeNode dbNode = new DefaultMutableTreeNode(db);
			rootOMSNode.add(dbNode);
		}
		return rootOMSNode;
	}

	/**
	 * constructs Config Graph
	 */
	public void constructConfigGraph() {
		List<BaseClass> list = si.getEntities();
		Host localOMSHost = null;

		Iterator<BaseClass> iter1 = list.iterator();
		while (iter1.hasNext()) {
			BaseClass bc = iter1.next();
			if (bc instanceof OMSSystem) {
				OMSSystem omsSys = (OMSSystem) bc;
				Iterator<OMS> iter2 = omsSys.getPrimaryOMSs().iterator();
				if (iter2.hasNext()) {
					OMS om = iter2.next();
					String listenAddress = om.getEMplatform().getWLServer()
							.getListenAddress();
					localOMSHost = new Host();
					localOMSHost.setName(listenAddress);
					localOMSHost.setHostName(listenAddress);
					localOMSHost.setNodeName(listenAddress);
				}
			}
		}

		// Every OMSSystem entity is processed. The graph gains one DB vertex per system, but no
		// edges touch it.
		DB db = null;
		Iterator<BaseClass> iter = list.iterator();
		while (iter.hasNext()) {
			BaseClass bc = iter.next();
			if (bc instanceof OMSSystem) {
				// iterate over entities till OMSSystem bc found
				OMSSystem omsSys = (OMSSystem) bc;
				// get(0) requires at least one primary OMS; an empty list throws here.
				db = omsSys.getPrimaryOMSs().get(0).getDB();
				super.adjacencyListGraph.insertVertex(db);
				List<OMS> omsList = new ArrayList<OMS>();
				int remoteOMSNo = 1;
				// for all OMSs in that OMSSystem
				Iterator<OMS> iter2 = omsSys.getPrimaryOMSs().iterator();
				while (iter2.hasNext()) {
					OMS om = iter2.next(); // take out next OMS
					
					omsList.add(om);
					String listenAddress = om.getEMplatform().getWLServer()
							.getListenAddress();
					// Counters restart for each OMSSystem and follow list order. For example,
					// primaries A (this machine), B and C give "local OMS", "remote OMS1" and
					// "remote OMS2"; two standbys give "standby OMS1" and "standby OMS2".
					if (isLocalHost(listenAddress)) {
						om.setDisplayName("local OMS");
					} else {
						om.setDisplayName("remote OMS" + remoteOMSNo++);
					}
				}
				int standbyOMSNo = 1;
				// Standby OMSs are optional, and a null list is skipped rather than iterated.
				if (omsSys.getStandByOMSs() != null) {
					iter2 = omsSys.getStandByOMSs().iterator();
					while (iter2.hasNext()) {
						OMS om = iter2.next();
						omsList.add(om);
						om.setDisplayName("standby OMS" + standbyOMSNo++);
					}
				}

				// Each primary and standby OMS gets a fresh Host named by its listen address, and
				// a fresh OracleHome of type "oms". The home takes its path and owner from the OMS
				// home and lists that Host. The OMS is renamed to the host name before the
				// vertices and the two edges are inserted.
				Iterator<OMS> iter3 = omsList.iterator();
				while (iter3.hasNext()) {
					OMS om = iter3.next(); // take out next OMS
					OMSHome omsHome = om.getOMSHome(); // get omshome of that OMS
					OracleHome oh = new OracleHome();
					Host host = new Host();
					host.setHostName(om.getEMplatform().getWLServer()
							.getListenAddress());
					host.setName(host.getHostName());
					host.setNodeName(host.getHostName());
					host.setDisplayName(host.getHostName());
					oh.setHomeType("oms");
					oh.setName(host.getHostName());
					oh.setPath(omsHome.getPath());
					oh.setOwner(omsHome.getOwner());
					oh.setDisplayName(oh.getPath());
					List<Host> hostList = new ArrayList<Host>();
					hostList.add(host);
					oh.setHosts(hostList);
					om.setName(host.getHostName());
					super.adjacencyListGraph.insertVertex(om);
					super.adjacencyListGraph.insertVertex(oh);
					super.adjacencyListGraph.insertVertex(host);
					super.adjacencyListGraph.insertEdge(om, oh);
					super.adjacencyListGraph.insertEdge(oh, host);
				}
			}
		}
	}

	/**
	 * A null or empty name counts as local. Otherwise the address the name resolves to is compared
	 * with the address that InetAddress.getLocalHost reports. Any lookup failure, such as an
	 * unknown host, yields false, so the OMS is labeled remote.
	 */
	private static boolean isLocalHost(String host) {
		try {
			if (host == null || host.equals(""))
				return true;
			InetAddress localhost = InetAddress.getLocalHost();
			InetAddress addr = InetAddress.getByName(host);
			return localhost.equals(addr);
		} catch (Exception e) {
			return false;
		}
	}
}
