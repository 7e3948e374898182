/*
 * Holds a distribution's name and version, the feature sets added to it in insertion order, and a
 * separate core feature set built from a name and version. NGOUIInventoryUtil creates it while
 * walking an Oracle home inventory and fills it before handing it out.
 */
package oracle.oplan.oms.driver.jmx.oms;

import java.util.ArrayList;
import java.util.List;

//this class represents Distribution entity.It contains name version of
//distribution,List of FeatureSetEntity,and CoreFeatureSetEntity .
//It provides various get methods to fetch Distribution entity information. 
public class DistributionEntity {
    
    private DistributionEntity(){
    }
    
    private String distributionName = "";
    private String distributionVersion = "";
    private List<FeatureSetEntity> fSet = new ArrayList<FeatureSetEntity>();
    /**
     * Stays null until setCoreFeatureSet is called, and each call replaces it with a new
     * FeatureSetEntity that has no components.
     */
    private FeatureSetEntity coreFeatureSet = null;
    
    
    protected DistributionEntity(String name, String version) {
        distributionName = name;
        distributionVersion = version;
    }
    
    protected void addFeatureSet(FeatureSetEntity fse) {
        fSet.add(fse);
    }
    
    protected List<FeatureSetEntity> getFeatureSets() {
        // Returns the backing list itself, so changes made by the caller show up in this entity.
        return fSet;
    }
    
    protected String getDistributionName() {
        return distributionName;
    }
    
    protected String getDistributionVersion() {
        return distributionVersion;
    }
    
    protected FeatureSetEntity getCoreFeatureSet() {
        return coreFeatureSet;
    }
    
    protected void setCoreFeatureSet(String name, String version) {
        coreFeatureSet = new FeatureSetEntity(name, version);
    }
}
