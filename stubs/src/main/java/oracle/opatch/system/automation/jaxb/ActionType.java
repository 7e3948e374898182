// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): abstract head of the "action" substitution group.
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActionType", propOrder = { "readme", "stripe" })
@XmlSeeAlso({ CommandAction.class, OmsLifecycleAction.class, OmsRegister.class, OmsDeregister.class, RcuApply.class,
        RcuRollback.class, OmsRepManager.class, OpatchAction.class, AgentLifecycleAction.class, AgentBlackout.class })
public abstract class ActionType
{
    protected Readme readme;
    protected Stripe stripe;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "run-as")
    protected String runAs;

    public Readme getReadme()
    {
        return readme;
    }

    public void setReadme(Readme value)
    {
        this.readme = value;
    }

    public Stripe getStripe()
    {
        return stripe;
    }

    public void setStripe(Stripe value)
    {
        this.stripe = value;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String value)
    {
        this.type = value;
    }

    public String getRunAs()
    {
        return runAs;
    }
}
