// Stand-in for the system model SDK's LocalInfo: what a product driver knows of the local machine, i.e. the
// Oracle homes present on it and its host.
package oracle.osysmodel.driver.sdk.productdriver;

import java.util.List;

import model.common.Host;
import model.common.OracleHome;

public class LocalInfo
{
    private List<OracleHome> oracleHomes;

    private String localHostName;

    private Host localHost;

    public List<OracleHome> getOracleHomes()
    {
        return oracleHomes;
    }

    public void setOracleHomes(List<OracleHome> oracleHomes)
    {
        this.oracleHomes = oracleHomes;
    }

    public String getLocalHostName()
    {
        return localHostName;
    }

    public void setLocalHostName(String localHostName)
    {
        this.localHostName = localHostName;
    }

    public Host getLocalHost()
    {
        return localHost;
    }

    public void setLocalHost(Host localHost)
    {
        this.localHost = localHost;
    }
}
