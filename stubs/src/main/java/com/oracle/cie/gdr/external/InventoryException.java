// Stand-in for the NextGen OUI's InventoryException: the home's inventory (inventory/registry.xml) can't be read.
package com.oracle.cie.gdr.external;

public class InventoryException extends Exception
{
    public InventoryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
