// Stand-in for OPatch's AutomationHelper: reads (and validates against automation.xsd) the automation XML of a
// patch into the JAXB classes of oracle.opatch.system.automation.jaxb.
package oracle.opatch.system.automation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.PatchingPhase;

import org.xml.sax.SAXException;

public class AutomationHelper
{
    private final static AutomationHelper thisObj = new AutomationHelper();
    private final Schema schema;
    private final JAXBContext jbc;

    private AutomationHelper()
    {
        SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        try
        {
            schema = sf.newSchema(getClass().getResource("/oracle/opatch/system/automation/xsd/automation.xsd"));
        }
        catch (SAXException ex)
        {
            throw new IllegalStateException("Automation Schema is not valid", ex);
        }
        try
        {
            jbc = JAXBContext.newInstance("oracle.opatch.system.automation.jaxb", getClass().getClassLoader());
        }
        catch (JAXBException ex)
        {
            throw new IllegalStateException("Failed to get JAXB context", ex);
        }
    }

    public static AutomationHelper getInstance()
    {
        return thisObj;
    }

    /**
     * Reads an automation XML file.
     *
     * @param xmlFile  apply_automation.xml, rollback_automation.xml or automation.xml
     * @param validate whether the file is first validated against automation.xsd
     */
    public Automation readAutomation(File xmlFile, boolean validate) throws AutomationXMLValidationException
    {
        try (InputStream is = new FileInputStream(xmlFile))
        {
            return readAutomation(is, validate);
        }
        catch (IOException e)
        {
            throw new AutomationXMLValidationException("Error reading automation " + xmlFile, e);
        }
    }

    /**
     * Reads automation XML from a stream (the stream is read to its end).
     */
    public Automation readAutomation(InputStream stream, boolean validate) throws AutomationXMLValidationException
    {
        byte[] content;
        try
        {
            content = stream.readAllBytes();
        }
        catch (IOException e)
        {
            throw new AutomationXMLValidationException("Error reading automation", e);
        }
        if (validate)
        {
            try
            {
                schema.newValidator().validate(new StreamSource(new ByteArrayInputStream(content)));
            }
            catch (SAXException | IOException ex)
            {
                throw new AutomationXMLValidationException("Error validating automation: " + ex.getMessage(), ex);
            }
        }
        try
        {
            return jbc.createUnmarshaller()
                    .unmarshal(new StreamSource(new ByteArrayInputStream(content)), Automation.class).getValue();
        }
        catch (JAXBException ex)
        {
            throw new AutomationXMLValidationException("Error unmarshalling automation", ex);
        }
    }

    /**
     * The actions of a phase, in document order.
     */
    public static List<ActionType> getActionOrContextList(PatchingPhase phase)
    {
        List<ActionType> list = new ArrayList<ActionType>();
        for (JAXBElement<? extends ActionType> element : phase.getAction())
        {
            list.add(element.getValue());
        }
        return list;
    }
}
