// Stand-in for the system model library's SystemInstance: a discovered system configuration (its top-level
// entities, e.g. an OMSSystem), which writeFile saves as XML (configData.xml).
package model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import model.common.Host;
import model.common.OracleHome;
import model.db_crs.DB;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.oms.PluginHome;

@XmlRootElement(name = "systemInstance")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({OMSSystem.class, OMS.class, OMSHome.class, PluginHome.class, OracleHome.class, Host.class, DB.class})
public class SystemInstance
{
    @XmlElementWrapper(name = "entities")
    @XmlElement(name = "entity")
    private List<BaseClass> entities = new ArrayList<BaseClass>();

    public List<BaseClass> getEntities()
    {
        return entities;
    }

    /**
     * Writes the whole configuration to the given file as XML.
     */
    public void writeFile(File file) throws JAXBException
    {
        Marshaller marshaller = JAXBContext.newInstance(SystemInstance.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(this, file);
    }

}
