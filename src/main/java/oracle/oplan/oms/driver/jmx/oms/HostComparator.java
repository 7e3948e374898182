package oracle.oplan.oms.driver.jmx.oms;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Comparator;
import java.util.Enumeration;

import model.common.Host;

/**
 * Orders the hosts of the GCDomain so that the local host comes first;
 * the other hosts follow in the order of their host names.
 */
public class HostComparator implements Comparator<Host>
{
    /**
     * Local hosts sort before remote ones. Within each group, hosts sort by name, and a null name
     * sorts like an empty one, before every other name.
     */
    public int compare(Host host1, Host host2)
    {
        // Both names are resolved on every comparison, so sorting n hosts can mean many name
        // lookups.
        boolean local1 = isLocalHost(host1.getHostName());
        boolean local2 = isLocalHost(host2.getHostName());
        if (local1 != local2)
        {
            return local1 ? -1 : 1;
        }
        String name1 = host1.getHostName() == null ? "" : host1.getHostName();
        String name2 = host2.getHostName() == null ? "" : host2.getHostName();
        return name1.compareTo(name2);
    }

    /**
     * @param host
     * @return true if host resolves to an address of a local network interface, false otherwise or if there is an exception
     */
    private static boolean isLocalHost(String host)
    {
        if (host == null)
        {
            // no name: not resolved, as it would resolve to the loopback address
            return false;
        }
        try
        {
            // Only the single address returned for the name is matched, so a name with several
            // addresses counts as local only through that one.
            InetAddress other = InetAddress.getByName(host);
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements())
            {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements())
                {
                    if (addresses.nextElement().equals(other))
                    {
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An unknown name or a failed interface lookup counts as not local, so the host sorts
            // with the remote ones and the sort goes on.
            return false;
        }
        return false;
    }
}
