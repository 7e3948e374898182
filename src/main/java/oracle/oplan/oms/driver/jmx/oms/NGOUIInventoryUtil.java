/*
 * Reads the installed distributions of an Oracle home inventory and builds a DistributionEntity
 * from the OMS or agent distribution. It copies that distribution's plug-in feature sets and their
 * components into the entity. All of this work happens in the constructor, so
 * getDistributionEntity only returns the result, which is null when no distribution matched.
 * getProductDirectories forwards to the InventoryUtil through reflection.
 */
package oracle.oplan.oms.driver.jmx.oms;

import com.oracle.cie.gdr.external.Component;
import com.oracle.cie.gdr.external.Distribution;
import com.oracle.cie.gdr.external.FeatureSet;
import com.oracle.cie.gdr.external.InventoryException;
import com.oracle.cie.gdr.external.InventoryUtil;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import oracle.opatchauto.oms.OPatchOMSEnv;

public class NGOUIInventoryUtil {

  private InventoryUtil util = null;
  /**
   * When several distributions match, each one replaces the previous entity, so the last match in
   * iteration order is kept.
   */
  private DistributionEntity entity = null;
    
  private NGOUIInventoryUtil() {
  } 
  
  /**
   * A null util is rejected at once. An InventoryException from the home-inventory lookup
   * propagates to the caller.
   */
  protected NGOUIInventoryUtil(InventoryUtil util,String oracleHomePath) throws InventoryException {
    if (util == null) {
        throw new RuntimeException("The inventory object <com.oracle.cie.gdr.external.InventoryUtil> is <null>.");
    }
    this.util = util;
    OracleHomeInventory ohInv = NGOUIInventoryFactory.getOracleHomeInventory(oracleHomePath);
    
    if(ohInv == null) {
      throw new RuntimeException("The inventory object <com.oracle.cie.gdr.external.OracleHomeInventory> is <null>.");
    }

    java.util.Collection<Distribution> distributions = ohInv.getInstalledDistributions();
    
    java.util.Iterator<Distribution> itr = distributions.iterator();
    while(itr.hasNext())
    {
      Distribution db = itr.next();
      // A null distribution aborts the whole construction, whereas a null feature set further down
      // is skipped.
      if(db == null) {
        throw new RuntimeException("Distribution Entity object (that represents distribution-featureset-component relationships)  is <null>");
      }
      if(db.getName().equals("Oracle_Management_Server") || db.getName().equals("CloudControl_Agent"))  {
        //-An OMS or agent distribution has been found, now build our own Distribution entity   
        entity = new DistributionEntity(db.getName(), db.getVersion());
        // The core feature set is named by OPatchOMSEnv.getTopComp() and takes the distribution's
        // version. It is stored apart and is never added to the feature-set list.
        entity.setCoreFeatureSet(OPatchOMSEnv.getTopComp(), db.getVersion());

        java.util.Collection<FeatureSet> fs = db.getFeatureSets();
        java.util.Iterator<FeatureSet> fsItr = fs.iterator();
        while(fsItr.hasNext())
        {
          FeatureSet fset = fsItr.next();
          if(fset != null) {
          String fsType = fset.getType();
          String fsSubType = fset.getSubType();
          // Both values are compared with equals below, so a null here would throw; such feature
          // sets are skipped.
          if( (fsType == null) || (fsSubType == null) ) {
        	  continue; //Skip feature sets without type or subtype
          }
    	  
          // For example, type "EM Plug-in" with subtype "agent" is kept, while subtype "Agent" or
          // any other type is dropped.
          if(fsType.equals(GCDomainJMXProductDriverConstants.PLUGIN_TYPE) &&
        		   (fsSubType.equals(GCDomainJMXProductDriverConstants.PLUGIN_SUB_TYPE) || 
        				   fsSubType.equals(GCDomainJMXProductDriverConstants.PLUGIN_SUB_TYPE_AGENT)  ||
        				   fsSubType.equals(GCDomainJMXProductDriverConstants.PLUGIN_SUB_TYPE_DISCOVERY)    ) )
          {
        
            //-construct featureset entities
            FeatureSetEntity fse = new FeatureSetEntity(fset.getName(), fset.getVersion());
              
            // The entity is added before its components are filled in; the list holds the same
            // object, so the components added afterwards still belong to it.
            entity.addFeatureSet(fse);
            java.util.List<Component> comp = fset.getComponents();
            java.util.Iterator<Component> compItr = comp.iterator();
            while(compItr.hasNext())
            {
            	
            //-construct component entities
              Component component = compItr.next();
              ComponentEntity ce = new ComponentEntity(component.getName(), component.getVersion());
              fse.addComponent(ce);
            }
          } 
          }
        } 
      }
    }
  } 
  
  public DistributionEntity getDistributionEntity() {
    return entity;
  }
  
  /**
   * Looks up getProductDirectories(String, String, String) on util's runtime class and invokes it.
   * Each reflection failure, including an exception thrown inside the invoked method, is wrapped
   * in an unchecked RuntimeException. The result is whatever the invoked method returns.
   */
  public Set getProductDirectories(String compName, String compVersion, String symbolName) throws InventoryException {
    Class utilClass = util.getClass();
    
    Class[] paramTypes = {String.class,String.class,String.class};
    Set dirs = new java.util.HashSet(0);    
    try
    {
      Method method = utilClass.getMethod("getProductDirectories", paramTypes);
      dirs = (Set)method.invoke(util, compName, compVersion, symbolName);
    } 
    catch ( NoSuchMethodException e )
    {
        throw new RuntimeException( e );
    }
    catch ( IllegalAccessException e )
    {
        throw new RuntimeException( e );
    } 
    catch ( InvocationTargetException e )
    {
        throw new RuntimeException( e );
    }    
    return dirs;
  }  
}
