// Stand-in for the system model SDK's DummyProductDriver: an offline product driver that serves a
// configuration discovered before (the topology instance "ti") instead of discovering one.
package oracle.osysmodel.driver.sdk.productdriver;

import model.SystemInstance;

public abstract class DummyProductDriver extends ProductDriver
{
    /** The local machine, derived from the topology instance by getLocalInfo(). */
    protected LocalInfo localInfo = null;

    /** The topology instance this driver serves. */
    protected SystemInstance ti = null;

    public DummyProductDriver()
    {
    }

    /**
     * Serves the given configuration; the local information is derived from it again.
     */
    public void setSystemInstance(SystemInstance systemInstance)
    {
        ti = systemInstance;
        localInfo = null;
    }

    public SystemInstance getSystemInstance()
    {
        return ti;
    }

    /**
     * Replaces the top-level configuration this driver serves.
     */
    public void setTop(SystemInstance systemInstance)
    {
        setSystemInstance(systemInstance);
    }
}
