/*
 * Lists the automation tags allowed on a data entity, each bound to the lowercase XML text that
 * JAXB reads and writes for it.
 */
package oracle.opatchauto.oms.omsdata.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AutomationTagValue")
@XmlEnum
public enum AutomationTagValue {

    @XmlEnumValue("oms-register")
    OMS_REGISTER("oms-register"),
    @XmlEnumValue("oms-deregister")
    OMS_DEREGISTER("oms-deregister"),
    @XmlEnumValue("oms-rcuapply")
    OMS_RCUAPPLY("oms-rcuapply"),
    @XmlEnumValue("oms-rcurollback")
    OMS_RCUROLLBACK("oms-rcurollback"),
    @XmlEnumValue("oms-repmanager")
    OMS_REPMANAGER("oms-repmanager"),
    @XmlEnumValue("oms-lifecycle")
    OMS_LIFECYCLE("oms-lifecycle");
    private final String value;

    AutomationTagValue(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Looks up the constant by exact, case-sensitive match on its XML text, so "oms-register"
     * gives OMS_REGISTER; any other string, including "OMS-REGISTER", throws
     * IllegalArgumentException carrying that string.
     */
    public static AutomationTagValue fromValue(String v) {
        for (AutomationTagValue c: AutomationTagValue.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
