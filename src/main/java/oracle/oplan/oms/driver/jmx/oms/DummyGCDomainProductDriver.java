package oracle.oplan.oms.driver.jmx.oms;

import java.util.ArrayList;
import java.util.Collections;

import model.BaseClass;
import model.SystemInstance;
import model.common.Host;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;

import oracle.osysmodel.driver.sdk.productdriver.DummyProductDriver;
import oracle.osysmodel.driver.sdk.productdriver.LocalInfo;

/**
 * Placeholder product driver for the GCDomain.
 */
public class DummyGCDomainProductDriver extends DummyProductDriver {

  

    public DummyGCDomainProductDriver() {
        super();
    }

    
    /* The Oracle Homes are the OMSHomes of the primary OMSs of every OMSSystem;
     * the hosts are taken from the listen addresses of their WebLogic servers.
     */
    public LocalInfo getLocalInfo() {
        // Built once and cached. Later calls return the same LocalInfo even if the entities have
        // changed since.
        if (localInfo==null) {

            localInfo = new LocalInfo();
            localInfo.setOracleHomes(new ArrayList<>());

            //construct list of hosts
            ArrayList<Host> hosts = new ArrayList<Host>();

            for (BaseClass b:ti.getEntities()) {
                if (b instanceof OMSSystem) {
                    OMSSystem omsSystem = (OMSSystem) b;
                    for (OMS o:omsSystem.getPrimaryOMSs()) {
                        OMSHome omsHome = o.getOMSHome();
                        localInfo.getOracleHomes().add(omsHome);
                       
                        // One Host per primary OMS, named by its WebLogic listen address.
                        // Duplicate addresses are kept.
                        Host host = new Host();
                        host.setHostName(o.getEMplatform().getWLServer().getListenAddress());
                        hosts.add(host);
                    }
                }
            }

            // Assign the localhost to the first host after sorting
            Collections.sort(hosts,new HostComparator());
            // If no OMSSystem has a primary OMS, hosts is empty and get(0) throws
            // IndexOutOfBoundsException.
            Host localHost = hosts.get(0);
            localInfo.setLocalHostName(localHost.getHostName());
            localInfo.setLocalHost(localHost);
        }

        return localInfo;
    }
    
    @Override
    public void setTop(SystemInstance systemInstance) {
        
    }
}
