// Stand-in for the system model library's OMSSystem: the EM site, i.e. its primary OMS instances (the first
// one's database is the repository) and its standby (DR) OMS instances, if any.
package model.oms;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import model.common.AbstractBaseTarget;

@XmlAccessorType(XmlAccessType.FIELD)
public class OMSSystem extends AbstractBaseTarget
{
    @XmlElement(name = "primaryOMS")
    private List<OMS> primaryOMSs = new ArrayList<OMS>();

    @XmlElement(name = "standByOMS")
    private List<OMS> standByOMSs = null;

    public List<OMS> getPrimaryOMSs()
    {
        return primaryOMSs;
    }

    /**
     * The standby OMS instances, or null when the site has none.
     */
    public List<OMS> getStandByOMSs()
    {
        return standByOMSs;
    }

    public void setStandByOMSs(List<OMS> standByOMSs)
    {
        this.standByOMSs = standByOMSs;
    }
}
