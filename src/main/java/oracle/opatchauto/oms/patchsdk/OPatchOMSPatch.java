package oracle.opatchauto.oms.patchsdk;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the rolling and autoDone flags from the patch's etc/config/inventory.xml once, at
 * construction.
 */
public class OPatchOMSPatch {
	private String patchLocation = "";
	private boolean isAutoDone = false;
	private boolean isOMSRolling = false;

	private OPatchOMSPatch() {
	}

	/**
	 * Gateway method to construct the OMSPatch object;
	 * 
	 * @param op
	 *            oracle.opatch.opatchsdk.OPatchPatch object Represents the Patch
	 *            installable
	 */
	public OPatchOMSPatch(OPatchPatch op) {
		patchLocation = op.getPatchLocation();

		// A missing or unparsable inventory gives a null document, and then both flags stay false.
		Document docObject = parseXMLFile(patchLocation);
		setAuxillaryDetails(docObject);
	}

	/**
	 * @return The 'autoDone' value of the instance, as read from the patch
	 *         inventory.
	 */

	public boolean isAutoDone() {
		return isAutoDone;
	}

	/**
	 * @return OmsRolling flag that represents that this patch is a Rolling
	 *         Patch or not.
	 */
	public boolean isOMSRolling() {
		return isOMSRolling;
	}

	/**
	 * Sets the OMS Rolling Patch flag and the autoDone flag by reading from
	 * the OMS Installable's inventory XML file.
	 * 
	 * @param doc
	 *            The inventory.xml Document object
	 */
	private void setAuxillaryDetails(Document doc) {
		try {
			if (doc != null) {
				Node root = doc.getDocumentElement();

				NodeList metadataList = root.getChildNodes();
				for (int i = 0; i < metadataList.getLength(); i++) {
					Node metadataItem, child;
					String name, value;
					metadataItem = metadataList.item(i);
					name = metadataItem.getNodeName();
					// Whitespace between elements appears as text nodes, which carry no metadata.
					if (name.equals("#text"))// Most of the times it will to be
												// a '#text' node..., so skip it
						continue;

					if (name.equals("oms_rolling_installable")) {
						child = metadataItem.getFirstChild();
						if (child != null) {
							value = child.getNodeValue();
							// Only an exact "true" or "false" changes the rolling flag, so "TRUE"
							// is ignored here, while autoDone below would read it as true.
							if (value != null && (value.equals("false") || value.equals("true")))
								isOMSRolling = Boolean.valueOf(value);
						}
					} else if (name.equals("autoDone")) {
						child = metadataItem.getFirstChild();
						if (child != null) {
							value = child.getNodeValue();
							// Boolean.valueOf accepts "true" in any case; every other value gives
							// false.
							if (value != null)
								isAutoDone = Boolean.valueOf(value);
							else
								isAutoDone = false;
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, and the flags keep the values already set.
			OLogger.printStackTrace(e);
		}
	}

	/**
	 * Parses the OMS patch inventory file and returns the Document object.
	 * 
	 * @param patchLocation
	 * @return Document object represents XML Document object.
	 */
	private static Document parseXMLFile(String patchLocation) {
		Document doc = null;
		try {
			// For example, "/p/123" on Unix gives "/p/123/etc/config/inventory.xml".
			File f = new File(patchLocation + File.separator + "etc" + File.separator + "config"
					+ File.separator + "inventory.xml");
			// Resolves ".." and symbolic links before the file is parsed.
			f = f.getCanonicalFile();

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs from the inventory file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(f);
		} catch (Exception e) {
			// Any failure is logged, and null is returned.
			OLogger.printStackTrace(e);
		}

		return doc;
	}
}
