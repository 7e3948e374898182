/*
 * Hands out NGOUIInventoryUtil objects for an Oracle home path. The first call creates one
 * InventoryUtil from its path and stores it in a static field, and later calls reuse that object
 * whatever path they pass. The OracleHomeInventory, by contrast, is looked up fresh for each path.
 */
package oracle.oplan.oms.driver.jmx.oms;

import com.oracle.cie.gdr.external.InventoryException;
import com.oracle.cie.gdr.external.InventoryFactory;
import com.oracle.cie.gdr.external.InventoryUtil;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import java.io.File;

public class NGOUIInventoryFactory {

    private static InventoryUtil util = null;
    
    
    public static NGOUIInventoryUtil getInventoryUtil(String oracleHomePath) throws InventoryException {

        // Only the first path reaches InventoryFactory.getInventoryUtil; later paths feed only the
        // per-home inventory lookup.
        if (util == null) {
            File homeDir=new File(oracleHomePath);
            util = InventoryFactory.getInventoryUtil(homeDir);
        }
        return new NGOUIInventoryUtil(util, oracleHomePath);
    }
    
   public static OracleHomeInventory getOracleHomeInventory(String oracleHomePath) throws InventoryException {
        return InventoryFactory.getOracleHomeInventory(new File(oracleHomePath));
    }
}
