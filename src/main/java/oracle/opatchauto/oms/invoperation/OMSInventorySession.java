/*
 * Reads the inventory of one core home through an OUI inventory session and keeps it as
 * OMSOracleHomes entries, each holding OMSInstalledComponent objects built from the inventory's
 * component entries. The core home path is fixed at construction. lockAndReadInventory must run
 * before getOracleHomes or getAllComponents, because it is the only method that fills oracleHomes.
 * getAllComponents then looks a home up by its exact path.
 */
package oracle.opatchauto.oms.invoperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.sysman.oii.oiic.OiicStandardInventorySession;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallAreaControl;
import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallInventory;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiii.OiiiVersion;

// This class is for OMS oracle home inventory session
// Init's session and finishes the session
public class OMSInventorySession
{

    public OMSOracleHomes[] getOracleHomes()
    {
        return this.oracleHomes;
    }

    /**
     * Null until lockAndReadInventory completes; each successful read replaces it as a whole
     * rather than adding to it.
     */
    private OMSOracleHomes[] oracleHomes;


    private OMSInventorySession()
    {

    }
    /**
     * coreOH is both the home that gets read and the only path getAllComponents can later match.
     */
    public OMSInventorySession(String coreOH)
    {
        this.coreOH = coreOH;
    }

    // Call OUI to get all the home level component info for this coreOH

    public void lockAndReadInventory() throws Exception
    {
        OiicStandardInventorySession iSession = null;
        try
        {
            // The list holds just the core home, so the loop below runs once.
            String[] oh = {coreOH};
            List<OMSOracleHomes> ohi = new ArrayList<OMSOracleHomes>();

            for (int i = 0; i < oh.length; i++)
            {
                OiiiInstallInventory installInventory = null;
                OiiiOracleHomeInfo oracleHomeInfo = null;

                // A fresh session is opened for each home, and the finally block ends the session
                // held in iSession.
                iSession = new OiicStandardInventorySession("", "");
                iSession.initSession(0);


                final OiiiInstallAreaControl installAreaControl = iSession.getInstallAreaControl();
                 installInventory = installAreaControl.getInstallInventory();

                // The home is found by its location, and its index selects which components
                // getAllCompsVect returns.
                oracleHomeInfo = installInventory.getHomeWithLocation(oh[i]);

                String ohName = oracleHomeInfo.getName();
                int index = oracleHomeInfo.getIndex();

                Vector compRef = installInventory.getAllCompsVect(index);
                Iterator iter = compRef.iterator();
                List<OMSInstalledComponent> inComp = new ArrayList<OMSInstalledComponent>();

                while(iter.hasNext())
                {
                    Object obj = iter.next();
                    if(obj instanceof OiiiCompInvEntry)
                    {
                        OiiiInstallCompInvEntry eachProduct = (OiiiInstallCompInvEntry) obj;

                        // Each component becomes one OMSInstalledComponent. The install ID name
                        // becomes compName, the entry's name becomes the English name, and the
                        // highest version string becomes the internal version, so later equality
                        // depends on install ID name and highest version. A missing install ID or
                        // version gives "".
                        boolean isTopLevel = (eachProduct != null)?eachProduct.isTopLevel():false;
                        OiiiCompInstallID  compInstallID = eachProduct.getCompInstallID();
                        String exterName = (eachProduct !=null)?eachProduct.getName():"";
                        String description = (eachProduct != null)?eachProduct.getDescription():"";
                        String intName = (compInstallID != null) ? compInstallID.getName(): "";
                        OiiiVersion hver = eachProduct.getHighestCompVersion();
                        String version = (hver != null) ? hver.getVerString() : "";

                        OMSInstalledComponent comp = new OMSInstalledComponent(isTopLevel, intName, version, exterName, description);
                        inComp.add(comp);
                    }
                }

                // The components go into the home object, whose constructor clones each one.
                OMSInstalledComponent[] compArray = new OMSInstalledComponent[inComp.size()];
                inComp.toArray(compArray);
                OMSOracleHomes ohHome = new OMSOracleHomes(oh[i], ohName, compArray);
                ohi.add(ohHome);
            }

            // oracleHomes is assigned only after every home is read, so a failure leaves the
            // earlier value in place.
            oracleHomes = new OMSOracleHomes[ohi.size()];
            ohi.toArray(oracleHomes);

        }
        catch (Exception e)
        {
            // The exception is rethrown unchanged, and the finally block still ends the session.
            throw e;
        }
        finally
        {

            iSession.endSession();
        }
    }


    /**
     * Matches the path exactly and case-sensitively. A path that was not read gives an empty
     * array, never null, and a match returns the array the home object itself holds.
     */
    public OMSInstalledComponent[] getAllComponents(String oracleHomePath)
    {
        OMSOracleHomes[] ohHomes = getOracleHomes();

        for (int i = 0; i < ohHomes.length; i++)
        {
            String incomingPath = ohHomes[i].getOracleHomePath();
            if(oracleHomePath.equals(incomingPath))
            {
                return ohHomes[i].getAllComponents();
            }
        }
        return new OMSInstalledComponent[0];
    }

    private String coreOH;
}
