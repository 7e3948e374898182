/*
 * Models a feature set by name and version and collects the ComponentEntity objects added to it.
 * Equality and the printed form depend only on name and version, never on the components.
 */
package oracle.oplan.oms.driver.jmx.oms;

import java.util.ArrayList;
import java.util.List;

//this class represents FeatureSet entity .It contains name version of featureSet,
//and List of component.
//It provides various get methods to fetch FeatureSet entity information. 

public class FeatureSetEntity {

    private FeatureSetEntity() {
    }

    private String featureSetName = "";

    private String featureSetVersion = "";

    /**
     * Components keep insertion order and duplicates are allowed, since addComponent appends
     * without checking.
     */
    private List<ComponentEntity> comp = new ArrayList<ComponentEntity>();

    protected FeatureSetEntity(String name, String version) {
        featureSetName = name;
        featureSetVersion = version;
    }

    public String getFeatureSetName() {
        return featureSetName;
    }

    public String getFeatureSetVersion() {
        return featureSetVersion;
    }
    
    public void addComponent(ComponentEntity cp) {
        comp.add(cp);
    }

    public boolean equals(Object o) {
        // Requires the exact class, so a subclass instance never compares equal; two entities with
        // the same name and version are equal even when their component lists differ.
        if (o != null && o.getClass() == FeatureSetEntity.class) {
            FeatureSetEntity fse = (FeatureSetEntity) o;
            return fse.getFeatureSetName().equals(this.featureSetName) &&
                    fse.getFeatureSetVersion().equals(this.featureSetVersion);
        }
        return false;
    }

    public String toString() {
        // The text is the name and version on one line and always ends with a newline, so several
        // entries joined together print one per line.
        StringBuffer buff = new StringBuffer("Featureset name: " + featureSetName);
        buff.append(", version: " + featureSetVersion + "\n");
        return buff.toString();
    }
}
