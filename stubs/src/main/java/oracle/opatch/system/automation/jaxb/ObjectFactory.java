// Stand-in for the OPatch system-automation JAXB binding (oracle.opatch.system.automation.jaxb): element declarations of automation.xsd.
package oracle.opatch.system.automation.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
    private static final String NS = "http://oracle.com/schema/opatch/Automation";

    public Automation createAutomation()
    {
        return new Automation();
    }

    @XmlElementDecl(namespace = NS, name = "action")
    public JAXBElement<ActionType> createAction(ActionType value)
    {
        return new JAXBElement<ActionType>(new QName(NS, "action"), ActionType.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "command-action", substitutionHeadNamespace = NS, substitutionHeadName = "action")
    public JAXBElement<CommandAction> createCommandAction(CommandAction value)
    {
        return new JAXBElement<CommandAction>(new QName(NS, "command-action"), CommandAction.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "oms-lifecycle-action", substitutionHeadNamespace = NS, substitutionHeadName = "action")
    public JAXBElement<OmsLifecycleAction> createOmsLifecycleAction(OmsLifecycleAction value)
    {
        return new JAXBElement<OmsLifecycleAction>(new QName(NS, "oms-lifecycle-action"), OmsLifecycleAction.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "oms-register", substitutionHeadNamespace = NS, substitutionHeadName = "action")
    public JAXBElement<OmsRegister> createOmsRegister(OmsRegister value)
    {
        return new JAXBElement<OmsRegister>(new QName(NS, "oms-register"), OmsRegister.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "oms-deregister", substitutionHeadNamespace = NS, substitutionHeadName = "action")
    public JAXBElement<OmsDeregister> createOmsDeregister(OmsDeregister value)
    {
        return new JAXBElement<OmsDeregister>(new QName(NS, "oms-deregister"), OmsDeregister.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "rcu-apply", substitutionHeadNamespace = NS, substitutionHeadName = "action")
    public JAXBElement<RcuApply> createRcuApply(RcuApply value)
    {
        return new JAXBElement<RcuApply>(new QName(NS, "rcu-apply"), RcuApply.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "rcu-rollback", substitutionHeadNamespace = NS, substitutionHeadName = "action")
    public JAXBElement<RcuRollback> createRcuRollback(RcuRollback value)
    {
        return new JAXBElement<RcuRollback>(new QName(NS, "rcu-rollback"), RcuRollback.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "oms-repmanager", substitutionHeadNamespace = NS, substitutionHeadName = "action")
    public JAXBElement<OmsRepManager> createOmsRepManager(OmsRepManager value)
    {
        return new JAXBElement<OmsRepManager>(new QName(NS, "oms-repmanager"), OmsRepManager.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "opatch-action", substitutionHeadNamespace = NS, substitutionHeadName = "action")
    public JAXBElement<OpatchAction> createOpatchAction(OpatchAction value)
    {
        return new JAXBElement<OpatchAction>(new QName(NS, "opatch-action"), OpatchAction.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "agent-lifecycle-action", substitutionHeadNamespace = NS, substitutionHeadName = "action")
    public JAXBElement<AgentLifecycleAction> createAgentLifecycleAction(AgentLifecycleAction value)
    {
        return new JAXBElement<AgentLifecycleAction>(new QName(NS, "agent-lifecycle-action"), AgentLifecycleAction.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "agent-blackout", substitutionHeadNamespace = NS, substitutionHeadName = "action")
    public JAXBElement<AgentBlackout> createAgentBlackout(AgentBlackout value)
    {
        return new JAXBElement<AgentBlackout>(new QName(NS, "agent-blackout"), AgentBlackout.class, null, value);
    }
}
