// Stand-in for the NextGen OUI's InventoryUtil: resolves a component's symbol to its product directory in the home.
package com.oracle.cie.gdr.external;

import java.util.LinkedHashSet;
import java.util.Set;

public class InventoryUtil
{
    private final OracleHomeInventory inventory;

    InventoryUtil(OracleHomeInventory inventory)
    {
        this.inventory = inventory;
    }

    /**
     * The product directories (relative to the Oracle home; "" is the home itself) that the symbol of the installed
     * component stands for.
     */
    public Set getProductDirectories(String compName, String compVersion, String symbolName) throws InventoryException
    {
        Set<String> dirs = new LinkedHashSet<String>();
        for (Distribution distribution : inventory.getInstalledDistributions())
        {
            for (FeatureSet featureSet : distribution.getFeatureSets())
            {
                for (Component component : featureSet.getComponents())
                {
                    if (component.getName().equals(compName) && component.getVersion().equals(compVersion)
                            && component.getSymbolDirectory(symbolName) != null)
                        dirs.add(component.getSymbolDirectory(symbolName));
                }
            }
        }
        if (dirs.isEmpty())
            throw new InventoryException("The home inventory has no symbol " + symbolName + " for component "
                    + compName + " " + compVersion + ".", null);
        return dirs;
    }
}
