package oracle.opatchauto.oms.omsdata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import oracle.opatchauto.oms.omsdata.jaxb.AutomationData;

import org.xml.sax.SAXException;

/**
 * This is a helper class to read the content of a XML file containing data
 * regarding the OMS installed in an OMS stripe
 * 
 */
public class OMSDataHelper {
	/**
	 * Built when the class is initialised, so a bad schema or a failing JAXB context surfaces as
	 * an ExceptionInInitializerError that wraps the OMSDataXMLException.
	 */
	private final static OMSDataHelper thisObj = new OMSDataHelper();
	/**
	 * Schema and JAXBContext are built once and shared across calls. Validator and Unmarshaller
	 * are not thread-safe, so each call creates its own.
	 */
	private final Schema schema;
	private final JAXBContext jbc;

	private OMSDataHelper() {
		SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		try {
			schema = sf.newSchema(getClass().getResource("/oracle/opatchauto/oms/omsdata/xsd/oms_data.xsd"));
		} catch (SAXException ex) {
			throw new OMSDataXMLException("Automation Schema is not valid", ex);
		}
		try {
			// The context is resolved from the package name with this class's loader, so that
			// loader must be able to see the package's ObjectFactory.
			jbc = JAXBContext.newInstance("oracle.opatchauto.oms.omsdata.jaxb", getClass().getClassLoader());
		} catch (JAXBException ex) {
			throw new OMSDataXMLException("Failed to get JAXB context", ex);
		}
		return;
	}

	/**
	 * Fetches the instance of OMSDataHelper
	 * 
	 * @return the shared helper instance
	 */
	public static OMSDataHelper getInstance() {
		return thisObj;
	}

	/**
	 * Method used to fetch the content of a XML file and return a AutomationData JAXB
     * type instance of the content of the file (that is supposed to be conform with the 
     * omsdata.xsd)
	 *
	 * @param xmlFile    the XML file containing the OMS data.
	 * @param validate Boolean to indicate if the XML file should be validated against omsdata.xsd
	 * @return The JAXB object of OMS data
	 * @throws OMSDataXMLValidationException when validation fails - happens if the XML is not conform with omsdata.xsd
	 */
	public AutomationData readAutomation(File xmlFile, boolean validate) throws OMSDataXMLValidationException {
		try {
			// The whole file is read into a String first because the content is parsed twice: once
			// to validate it and once to unmarshal it.
			return readAutomation(getFileContent(xmlFile), validate);
		} catch (IOException e) {
            // An I/O failure is reported with a null message, so the detail is only in the cause.
            throw new OMSDataXMLValidationException(null, e);
		}
	}

    /**
     * Method used to fetch the content of a XML file and return a AutomationData JAXB
     * type instance of the content of the file (that is supposed to be conform with the
     * omsdata.xsd)
     *
     * @param stream    Input stream - stream to file containing OMS data
     * @param validate Boolean to indicate if the XML file should be validated against omsdata.xsd
     * @return The JAXB object of OMS data
     * @throws OMSDataXMLValidationException when validation fails - happens if the XML is not conform with omsdata.xsd
     */
    public AutomationData readAutomation(InputStream stream, boolean validate) throws OMSDataXMLValidationException {
		try {
			return readAutomation(getContent(stream), validate);
        } catch (IOException e) {
            throw new OMSDataXMLValidationException(null, e);
        }
	}

    /**
     * Method used to fetch the content of a XML file and return a AutomationData JAXB
     * type instance of the content of the file (that is supposed to be conform with the
     * omsdata.xsd)
     *
     * @param content    String containing the XML content of the omsdata.xsd file that needs to be validated
     * @param validate Boolean to indicate if the XML file should be validated against omsdata.xsd
     * @return The JAXB object of OMS data
     * @throws OMSDataXMLValidationException when validation fails - happens if the XML is not conform with omsdata.xsd
     */
    public AutomationData readAutomation(String content, boolean validate) throws OMSDataXMLValidationException {
        // With validate false, content that breaks the schema is reported only if unmarshalling
        // itself fails.
        if (validate) {
            Validator v = schema.newValidator();
            try {
                // Each parse gets a fresh StringReader, because a reader can be consumed only
                // once.
                v.validate(new StreamSource(new StringReader(content)));
            } catch (SAXException ex) {
                throw new OMSDataXMLValidationException("Error validating automation", ex);
            } catch (IOException ex) {
                throw new OMSDataXMLValidationException("Error reading automation", ex);
            }
        }
        Unmarshaller unmarshal = null;
        try {
            // Setup failures are unchecked OMSDataXMLException, while problems with the content
            // are the checked OMSDataXMLValidationException.
            unmarshal = jbc.createUnmarshaller();
        } catch (JAXBException ex) {
            throw new OMSDataXMLException("Error creating unmarshaller", ex);
        }
        Object obj;
        try {
            // Unmarshalling with a declared type binds the root to AutomationData whatever the
            // root element is named.
            JAXBElement root = unmarshal.unmarshal(new StreamSource(new StringReader(content)), AutomationData.class);
            obj = root.getValue();
        } catch (JAXBException ex) {
            throw new OMSDataXMLValidationException("Error unmarshalling automation", ex);
        }
        if (!(obj instanceof AutomationData)) {
            throw new OMSDataXMLException("Error: The file does not contain valid Automation XML!", null);
        }

        return (AutomationData)obj;
	}

	/**
	 * Lines are rejoined with "\n", so CRLF endings become LF and the result always ends with a
	 * newline. FileReader decodes with the platform default charset.
	 */
	private String getFileContent(File file) throws IOException {
		assert file != null;
        assert file.isFile();
		StringBuilder sb = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
		}
		return sb.toString();
	}

    private String getContent(InputStream is) throws IOException {
        assert is != null;
        StringBuilder sb = new StringBuilder();
        // Decodes with the platform default charset. Closing the reader also closes the caller's
        // stream.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = null;
        while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
        }
        br.close();
        return sb.toString();
    }

} // end class
