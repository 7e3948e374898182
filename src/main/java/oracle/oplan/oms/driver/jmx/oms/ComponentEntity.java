package oracle.oplan.oms.driver.jmx.oms;

//This class represents Component for OMS
//It contains only component name and version
public class ComponentEntity {
    
    private ComponentEntity() {
    }
    
    private String componentName = "";
    private String componentVersion = "";
    
    /**
     * Only code in this package or subclasses can build one. Name and version are stored exactly
     * as given.
     */
    protected ComponentEntity(String name, String version) {
        componentName = name;
        componentVersion = version;
    }
}
