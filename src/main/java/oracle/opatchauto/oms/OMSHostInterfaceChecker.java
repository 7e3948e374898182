/*
 * Command-line check of whether the host named by its single argument matches an address on any
 * local network interface. It prints every interface address it tries and exits with status 0 at
 * the first match. It exits with 1 when nothing matches or when resolution or enumeration throws.
 * A wrong argument count only prints a message and returns without calling System.exit.
 */
package oracle.opatchauto.oms;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class OMSHostInterfaceChecker {
    public static void main(String[] args) {
      if(args == null || args.length != 1) {
        System.out.println("Wrong arguments...Script issue. Please contact Oracle Support.");
      }
      else {
        System.out.println("Verifying embedded script host-address \"" + args[0] + "\" against the network interface for a match...");
        boolean matchOccurred = false;
        try
        {
          // Accepts a host name or an address literal; an unresolvable name throws into the catch
          // below, which exits with 1.
          InetAddress inputAddr = InetAddress.getByName(args[0]);
          
          Enumeration<NetworkInterface> enumIter = NetworkInterface.getNetworkInterfaces();
          List<InetAddress> vectAddr = new ArrayList<InetAddress>();

          while (enumIter.hasMoreElements())
          {
            NetworkInterface n = enumIter.nextElement();
            Enumeration ee = n.getInetAddresses();
            while (ee.hasMoreElements())
            {
              InetAddress i = (InetAddress) ee.nextElement();
              // getHostName may trigger a reverse lookup for each interface address, which can
              // slow the listing.
              System.out.println("Trying for a match with: " + i.getHostName() + "(" + i.getHostAddress() + ")");
              // InetAddress equality compares the raw address, not the host name, so an IPv4
              // argument can only match an IPv4 interface address.
              if(inputAddr.equals(i)) {
                matchOccurred = true;
                System.out.println("Script-host address matched with host network interface.");
                System.exit(0);
              }
            }
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
          System.exit(1);
        }
        if(!matchOccurred) {
           System.out.println("Script-host address not matched with any of the host network interface addresses.");
           System.out.println("Please check if you executed right script for right host.");
        }

        System.exit(1);
      }
    }
}
