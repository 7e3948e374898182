// Stand-in for the system model SDK's ProductDriver: a driver that discovers a product's configuration and
// tells about the local machine (its Oracle homes and host) the configuration is seen from.
package oracle.osysmodel.driver.sdk.productdriver;

public abstract class ProductDriver
{
    /**
     * The local machine: the Oracle homes present on it and its host.
     */
    public abstract LocalInfo getLocalInfo();
}
