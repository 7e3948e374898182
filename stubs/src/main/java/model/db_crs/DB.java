// Stand-in for the system model library's DB: a database of the system configuration (the EM repository),
// known by its connect descriptor.
package model.db_crs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import model.common.AbstractBaseTarget;

@XmlAccessorType(XmlAccessType.FIELD)
public class DB extends AbstractBaseTarget
{
    @XmlElement
    private String connectionString;

    public String getConnectionString()
    {
        return connectionString;
    }

    public void setConnectionString(String connectionString)
    {
        this.connectionString = connectionString;
    }
}
