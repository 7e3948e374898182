// Stand-in for the NextGen OUI's InventoryFactory: opens an Oracle home's inventory (<OH>/inventory/registry.xml).
package com.oracle.cie.gdr.external;

import java.io.File;

public class InventoryFactory
{
    public static InventoryUtil getInventoryUtil(File oracleHome) throws InventoryException
    {
        return new InventoryUtil(new OracleHomeInventory(oracleHome));
    }

    public static OracleHomeInventory getOracleHomeInventory(File oracleHome) throws InventoryException
    {
        return new OracleHomeInventory(oracleHome);
    }
}
