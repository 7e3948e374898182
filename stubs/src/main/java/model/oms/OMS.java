// Stand-in for the system model library's OMS: one OMS instance of the EM site, with its platform (core)
// home, its repository database and the managed servers of its EM platform and EM console.
package model.oms;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import model.common.AbstractBaseTarget;
import model.db_crs.DB;

@XmlAccessorType(XmlAccessType.FIELD)
public class OMS extends AbstractBaseTarget
{
    private OMSHome omsHome;

    private DB db;

    private EMplatform emPlatform;

    private EMConsole emConsole;

    public OMSHome getOMSHome()
    {
        return omsHome;
    }

    public void setOMSHome(OMSHome omsHome)
    {
        this.omsHome = omsHome;
    }

    public DB getDB()
    {
        return db;
    }

    public void setDB(DB db)
    {
        this.db = db;
    }

    public EMplatform getEMplatform()
    {
        return emPlatform;
    }

    public void setEMplatform(EMplatform emPlatform)
    {
        this.emPlatform = emPlatform;
    }

    public EMConsole getEMConsole()
    {
        return emConsole;
    }

    public void setEMConsole(EMConsole emConsole)
    {
        this.emConsole = emConsole;
    }
}
