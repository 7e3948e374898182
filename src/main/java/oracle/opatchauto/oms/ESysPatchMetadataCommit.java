/*
 * Reads and updates per-patch inventory metadata under Oracle homes and answers queries about
 * installed patches. The XML writers (updateESysPatchMetadata, commitPatch, commitPatchAutomation)
 * each parse <home>/inventory/oneoffs/<patchID>/etc/config/inventory.xml and add or change one
 * element. Each then serializes the tree into memory and overwrites the file through
 * commitDocumentToXMLFile, which strips whitespace-only text first; if the write fails, the
 * in-memory copy is printed so it can be saved by hand. Most query methods walk the installed
 * active patches from OPatchOMSEnv.getOPatchContext() and group them by home, system patch ID or
 * component, while the bundle readers each parse a bundle XML through BundleXmlHelper and return
 * one field. The class holds no fields; shared state lives in OPatchOMSEnv flags and in the files
 * themselves.
 */
package oracle.opatchauto.oms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import model.bundle_xml.Subpatch;
import model.bundle_xml.SystemPatchBundleXML;
import model.util.BundleValidationException;
import model.util.BundleXmlException;
import model.util.BundleXmlHelper;

import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.MapPatchEntry;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMap;
import oracle.opatchauto.oms.nodeframework.OracleHomePatchMapUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchsdk.OPatchOMSPatch;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ESysPatchMetadataCommit {


	/**
	 * Records eSysPatchID as the system patch ID in the patch's inventory.xml. An existing
	 * esyspatch_id element has its id attribute overwritten; otherwise a new element is appended
	 * to the root. Every failure is thrown as a RuntimeException, so the method only ever returns
	 * true.
	 */
	public static boolean updateESysPatchMetadata
				(String eSysPatchID, String oracleHomePath, String patchID){


		StringBuffer buff = new StringBuffer ("ESysPatchMapCommit::updateESysPatchMetadata() called");
		OLogger.debug(buff);

		// A null or empty ID means there is nothing to record, so the file is never opened and the
		// call counts as success.
		if(eSysPatchID == null || eSysPatchID.equals(""))
			return true;

		// This is an empty string when the file is absent. Unlike commitPatch, that path is handed
		// to the parser without a check, so any resulting parse failure is reported by the outer
		// catch.
		String inventoryXmlFilePath = getInventoryXmlFileInOH(oracleHomePath, patchID);

		DocumentBuilder builder = null;

		try {
			builder = createDocumentBuilder();
		} catch(Exception e) {
			OLogger.printStackTrace(e);
			// A parser that lacks one of the features set in createDocumentBuilder ends up here.
			throw new RuntimeException("Failed to get Document Builder object", e);
		}

		Document document = null;
		File inventoryXmlFile = new File(inventoryXmlFilePath);


		try {
			document = builder.parse(inventoryXmlFile);

			Node rootNode = document.getDocumentElement();
			// Only the first esyspatch_id anywhere in the tree is looked at, not just the direct
			// children of the root.
			Node eSysPatchNode = document.getElementsByTagName("esyspatch_id").item(0);

			if (eSysPatchNode != null) {
				NamedNodeMap attr = eSysPatchNode.getAttributes();
				// If the element has no id attribute, getNamedItem returns null, and the exception
				// from the next line is wrapped by the outer catch.
				Node nodeAttr = attr.getNamedItem("id");
				nodeAttr.setTextContent(eSysPatchID);
			} else {

				Element eSysIdNode = document.createElement("esyspatch_id");
				eSysIdNode.setAttribute("id", eSysPatchID);
				rootNode.appendChild(eSysIdNode);
			}

			// The tree is serialized to memory before the file is touched, so the full XML can be
			// printed in the failure message if the file write fails. If this in-memory step fails
			// itself, xmlToWrite stays empty and no XML is printed.
			ByteArrayOutputStream baos = null;
			String xmlToWrite = "";
			try {

				DOMSource source = new DOMSource(document.getDocumentElement());

				TransformerFactory tFactory =
					TransformerFactory.newInstance();
				Transformer transformer =
				tFactory.newTransformer();

				baos = new ByteArrayOutputStream();
				StreamResult tmpOut = new StreamResult(baos);
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");

				transformer.transform(source, tmpOut);

				// This copy is taken before commitDocumentToXMLFile removes whitespace-only text
				// nodes, so its layout may differ from what would have been written.
				xmlToWrite = baos.toString();

				commitDocumentToXMLFile(document, inventoryXmlFile);
			} catch (Exception e) {

				OLogger.println("OMSPatcher failed to commit System Patch ID " +
			 	    "\"" + eSysPatchID + "\" metadata into inventory location \"" + 
					inventoryXmlFilePath + "\".\n");


				if (!xmlToWrite.equals("")) {
					buff = new StringBuffer("Please update following XML contents into mentioned file:\n");
					buff.append("\nXML Location: \n" + inventoryXmlFile.getAbsolutePath());
					buff.append("Data Info: \n" + xmlToWrite);
					OLogger.println(buff.toString());
				}

				// The outer catch below catches this RuntimeException and wraps it once more, so
				// callers find it as the cause of the outer exception.
				throw new RuntimeException("Failed to commit System patch  metadata " + 
						"into inventory.", e);

			} finally {
				// Closing a ByteArrayOutputStream has no effect, and any error here is ignored.
				try {
					if (baos != null)
						baos.close();
				} catch (Exception e) {}
			}

		} catch (Exception e) {

			// Parse errors, DOM errors and the inner RuntimeException are all wrapped alike, with
			// the system patch ID and path in the message.
			throw new RuntimeException("Failed to commit System Patch ID " +
			    "\"" + eSysPatchID + "\" metadata into inventory location \"" +
					inventoryXmlFilePath + "\".", e);

		}

		return true;
	}


	// inventory files need no external entities or external DTDs
	private static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// setFeature throws ParserConfigurationException when the underlying parser does not
		// support a feature. The callers either wrap that exception or let it reach their own
		// catch.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}


	/**
	 * Overwrites mapXmlFile with the document after removing whitespace-only text nodes, so the
	 * output indentation comes only from the transformer. Every error becomes a RuntimeException,
	 * and the FileNotFoundException case drops the original cause.
	 */
	private static void commitDocumentToXMLFile(Document document, File mapXmlFile) {

		FileOutputStream fout = null;
		try {
			// This changes the caller's document in place. The callers serialize their in-memory
			// copy before calling this method.
			normalizeTextNode(document);
			DOMSource source = new DOMSource(document.getDocumentElement());
			TransformerFactory tFactory =
				TransformerFactory.newInstance();
				// creates a transformer for the document into the given
				// streamresult
				Transformer transformer = null;

				try {
					transformer = tFactory.newTransformer();
				} catch(TransformerConfigurationException e) {
					throw new RuntimeException("Failed to configure transformer. ", e);
				}

				// Opening the stream truncates the file, so a transform failure after this point
				// leaves it empty or partly written. The XML printed by the callers then holds the
				// full content.
				fout = new FileOutputStream(mapXmlFile);
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				StreamResult output = new StreamResult(fout);
				transformer.transform(source, output);
		} catch (FileNotFoundException e) {

			throw new RuntimeException("Map xml file \"" + mapXmlFile.getName() + 
					"\"is not fund");
		} catch (TransformerException e) {
			throw new RuntimeException("Failed to transform document to map xml file" +
				" \"" + mapXmlFile.getName() + "\"", e);
		} finally {
			// Flush and close errors are swallowed, so a failure at this stage is never reported
			// to the caller.
			try {
				if (fout != null) {
					fout.flush();
					fout.close();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Recursively removes text nodes made only of whitespace, such as the newline and indent
	 * between two elements, at every level below the given node. The child list is live, so a
	 * removal shifts later siblings down by one. With children [ws, elem, ws], the first removal
	 * sets i back to -1, the loop increments it to 0, and elem is visited next. The recursive call
	 * still runs on a removed text node, which has no children, so it returns at once.
	 */
	private static void normalizeTextNode(Node document) {
		if (document == null)
			return;
		NodeList list = document.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node currentNode = list.item(i);
			// #text is the DOM node name of every plain Text node. CDATA sections are named
			// #cdata-section, so they are kept.
			if (currentNode.getNodeName().equals("#text")) {
				if (currentNode.getNodeValue().matches("\\s*")) {
					document.removeChild(currentNode);
					// the next sibling has moved to index i
					i--;
				}
			}
			normalizeTextNode(currentNode);
		}
	}

	/**
	 * Builds <home>/inventory/oneoffs/<patchID>/etc/config/inventory.xml with the platform
	 * separator and returns its absolute path, or an empty string when no file exists there.
	 * commitPatch tests for that empty string; the other callers do not.
	 */
	private static String getInventoryXmlFileInOH(String oracleHomePath, String patchID) {

		StringBuffer inventoryXmlFilePath = new StringBuffer(oracleHomePath);

		inventoryXmlFilePath.append(File.separator);
		inventoryXmlFilePath.append("inventory");
		inventoryXmlFilePath.append(File.separator);
		inventoryXmlFilePath.append("oneoffs");
		inventoryXmlFilePath.append(File.separator);
		inventoryXmlFilePath.append(patchID);
		inventoryXmlFilePath.append(File.separator);
		inventoryXmlFilePath.append("etc");
		inventoryXmlFilePath.append(File.separator);
		inventoryXmlFilePath.append("config");
		inventoryXmlFilePath.append(File.separator);
		inventoryXmlFilePath.append("inventory.xml");

		File inventoryXmlFile = new File(inventoryXmlFilePath.toString());
		if (!inventoryXmlFile.exists())
			return "";

		return inventoryXmlFile.getAbsolutePath();
	}




	/**
	 * Returns the first entry of oracleHomePaths for which the context reports patchID as
	 * installed and active, or null if none does or the array is empty. getOPatchContext takes no
	 * path, so the home at index i only decides which string is returned. Exceptions are printed
	 * and the next index is tried.
	 */
	public static String getCorrectOracleHomePath(String[] oracleHomePaths, String patchID) {




		for (int i = 0; i < oracleHomePaths.length; i++){
		
			OPatchContext context = null;
			try {
				context = OPatchOMSEnv.getOPatchContext();
				OPatchPatch patch = context.getInstalledActivePatch(patchID); 
		
				if (null == patch)
					continue;
				return oracleHomePaths[i];

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}


	/**
	 * Collects, per home, the patch IDs that belong to patchID: the patch itself plus every
	 * installed patch sharing its system patch ID, which is appended to the caller's
	 * eSysPatchIDList. Example: A and B carry system ID S and C carries none. For patchID A, the
	 * list gets S and the map gets home -> [A, B] in context order. For patchID S, which is no
	 * patch's own ID, the first pass finds nothing, the second adopts S on reaching A, and the
	 * result is the same.
	 */
	public static HashMap<String, LinkedList<String>> getRollbackPatchOracleHomeMap(List<String> eSysPatchIDList,
			String[] oracleHomePaths, String patchID){



		StringBuffer buff = new StringBuffer("ESysPatchMetadataCommit::getRollbackPatchOracleHomeMap() " + "called.");
		OLogger.debug(buff.toString());

		HashMap<String, LinkedList<String>> m =
			 new HashMap<String, LinkedList<String>>();

		String eSysPatchID = null;
		boolean oneoffPatchFound = false;
		OPatchContext context = null;

		//finding the esyspatchid for the specified patch id
		for (int i = 0; i < oracleHomePaths.length; i++){

			try {

				context = OPatchOMSEnv.getOPatchContext();
				OPatchPatch patch = context.getInstalledActivePatch(patchID); 

				if (null != patch) {
					oneoffPatchFound = true;
					eSysPatchID = patch.getESysPatchID();
					if (null != eSysPatchID && !eSysPatchID.equals(""))
						eSysPatchIDList.add(eSysPatchID);
					break;
				}

			} catch (Exception e) {
			
			}
		}

		for (int i = 0; i < oracleHomePaths.length; i++){

			try {

				context = OPatchOMSEnv.getOPatchContext();
				OPatchPatch[] patches = context.getInstalledActivePatches();

				for (int j = 0; j < patches.length; j++) {
			

					String patchESysPatchID = patches[j].getESysPatchID();
					
					boolean subESysPatch = false;

					// While no system ID is known, a patch whose system ID equals patchID shows
					// that patchID is itself a system patch ID. patchID is then adopted and added
					// to the list only once, because eSysPatchID is no longer null afterwards.
					if ((eSysPatchID == null) && (patchESysPatchID != null)) {
						if (patchID.equals(patchESysPatchID)) {
							eSysPatchID = patchID;
							eSysPatchIDList.add(eSysPatchID);
						}
					}

					// An empty system ID on either side never matches, so a patch without one is
					// only listed under its own ID.
					if (patchESysPatchID != null && eSysPatchID != null){
						if (!patchESysPatchID.equals("") && !eSysPatchID.equals("")) {
							if (eSysPatchID.equals(patchESysPatchID))
								subESysPatch = true;
						}
					}

					if (patches[j].getPatchId().equals(patchID) || subESysPatch) {

						//oracleHome path not found in metaData
						//add the oracleHomePaths[i] key with list value
						if (m.get(oracleHomePaths[i]) == null) {


							LinkedList<String> llist = new LinkedList<String>();
							m.put(oracleHomePaths[i], llist);
						}

						//add the patch ID to value list of oracleHomePaths[i];
						m.get(oracleHomePaths[i]).add(patches[j].getPatchId());
					} 

				}

			}catch (Exception e) {
				e.printStackTrace();
				// Unlike in the first pass, a failure here is fatal.
				throw new RuntimeException("Failed to get details of the patch from oracle home inventory.", e);
			}
		}

		return m;
	}


	/**
	 * Matches and groups exactly as getRollbackPatchOracleHomeMap does, including both passes and
	 * the additions to eSysPatchIDList. A change to the matching rule made in only one of the two
	 * makes them return different maps.
	 */
	public static HashMap<String, LinkedList<String>> getCommitPatchOracleHomeMap(List<String>
		eSysPatchIDList, String[] oracleHomePaths, String patchID){


		StringBuffer buff = new StringBuffer (
			"ESysPatchMetadataCommit::getCommitPatchOracleHomeMap() called.");
		OLogger.debug(buff.toString());

		HashMap<String, LinkedList<String>> m =
			 new HashMap<String, LinkedList<String>>();



		String eSysPatchID = null;
		boolean oneoffPatchFound = false;
		OPatchContext context = null;

		//finding the esyspatchid for the specified patch id
		for (int i = 0; i < oracleHomePaths.length; i++){

			try {

				context = OPatchOMSEnv.getOPatchContext();
				OPatchPatch patch = context.getInstalledActivePatch(patchID); 

				if (null != patch) {
					oneoffPatchFound = true;
					eSysPatchID = patch.getESysPatchID();
					if (null != eSysPatchID && !eSysPatchID.equals(""))
						eSysPatchIDList.add(eSysPatchID);
					break;
				}

			} catch (Exception e) {
			
			}
		}

		for (int i = 0; i < oracleHomePaths.length; i++){

			try {

				context = OPatchOMSEnv.getOPatchContext();
				OPatchPatch[] patches = context.getInstalledActivePatches();

				for (int j = 0; j < patches.length; j++) {
			

					String patchESysPatchID = patches[j].getESysPatchID();
					
					boolean subESysPatch = false;

					// As in the rollback variant, patchID is taken as the system ID when an
					// installed patch carries it as its system ID and none has been found yet.
					if ((eSysPatchID == null) && (patchESysPatchID != null)) {
						if (patchID.equals(patchESysPatchID)) {
							eSysPatchID = patchID;
							eSysPatchIDList.add(eSysPatchID);
						}
					}

					if (patchESysPatchID != null && eSysPatchID != null){
						if (!patchESysPatchID.equals("") && !eSysPatchID.equals("")) {
							if (eSysPatchID.equals(patchESysPatchID))
								subESysPatch = true;
						}
					}

					if (patches[j].getPatchId().equals(patchID) || subESysPatch) {
						//oracleHome path not found in metaData
						//add the oracleHomePaths[i] key with list value
						if (m.get(oracleHomePaths[i]) == null) {


							LinkedList<String> llist = new LinkedList<String>();
							m.put(oracleHomePaths[i], llist);
						}

						//add the patch ID to value list of oracleHomePaths[i];
						m.get(oracleHomePaths[i]).add(patches[j].getPatchId());
					} 

				}

			}catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Failed to get details of the patch from oracle home inventory.", e);
			}
		}

		return m;
	}


	/**
	 * Returns true only when artifact_apply.xml exists in the patch's oneoff config directory, the
	 * same directory that holds inventory.xml. The file's contents are not read.
	 */
	public static boolean isAutoPatch (String patchId, String specifiedOH) {

		StringBuffer dataXmlLoc = new StringBuffer(specifiedOH);

		dataXmlLoc.append(File.separator).append("inventory").append(File.separator);
		dataXmlLoc.append("oneoffs").append(File.separator).append(patchId);
		dataXmlLoc.append(File.separator).append("etc").append(File.separator);
		dataXmlLoc.append("config").append(File.separator);
		dataXmlLoc.append("artifact_apply.xml");

		File dataXmlFile = new File(dataXmlLoc.toString());
		if(dataXmlFile.exists())
			return true;

		return false;

	}


	/**
	 * Returns the candidates from patchObjects that are not yet installed. A candidate counts as
	 * installed when an active patch has the same ID and an identical creation time; a matching ID
	 * with a different creation time stays in the list. Each skipped ID is logged, recorded
	 * through PatchingSummaryUtil and warned about. Example: candidates A(t1) and B(t2) against
	 * installed A(t1) and B(t3) return [B].
	 */
	public static List<OPatchPatch> getPatchObjectListNotYetApplied(List<String> eSysPatchIDList,
			String[] oracleHomePaths, OPatchPatch[] patchObjects) {

		StringBuffer buff = new StringBuffer("");

		// This is a separate list, so removals never change the caller's array.
		ArrayList<OPatchPatch> patchObjectList = new ArrayList<OPatchPatch>();
		for (int i = 0; i < patchObjects.length; i++)
			patchObjectList.add(patchObjects[i]);

		ArrayList<String> patchIDArr = new ArrayList<String>();

		for (int i = 0; i < oracleHomePaths.length; i++) {

			OPatchContext context = null;
			try {

				context = OPatchOMSEnv.getOPatchContext();
				OPatchPatch[] patches = context.getInstalledActivePatches();

				for (int j = 0; j < patches.length; j++) {

					String patchESysPatchID = patches[j].getESysPatchID();
					String patchID = patches[j].getPatchId();

					boolean subESysPatch = false;

					if (patchESysPatchID != null && !patchESysPatchID.equals("") && eSysPatchIDList != null
							&& eSysPatchIDList.contains(patchESysPatchID))
						subESysPatch = true;

					// Only the first candidate with the installed patch's ID is compared. The
					// break below ends the search whether or not the creation times matched.
					for (int k = 0; k < patchObjects.length; k++) {

						if (!patchObjects[k].getPatchId().equals(patchID))
							continue;

						// same patch with the same creation time is already installed
						OPatchPatch opatchPatchTarget = new OPatchPatch(patchObjects[k].getPatchLocation());
						Date targetDate = opatchPatchTarget.getCreationTime();
						Date existDate = patches[j].getCreationTime();

						// compareTo returns zero only for the exact same instant, down to the
						// millisecond.
						if (targetDate.compareTo(existDate) == 0) {
							// The two log messages differ only in whether the installed copy
							// belongs to a system patch.
							if (patchESysPatchID != null && !patchESysPatchID.equals("")) {
								OLogger.printlnOnLog(OLogger.getString("OUI-68006",
									new Object[]{patchID, patchESysPatchID}));
								// An ID is appended on every home iteration that matches, so the
								// same ID can be warned about more than once. On later matches the
								// remove below finds nothing to remove.
								patchIDArr.add(patchID);
							} else {
								OLogger.printlnOnLog(OLogger.getString("OUI-68005",
									new Object[]{patchID}));
								patchIDArr.add(patchID);
							}
							patchObjectList.remove(patchObjects[k]);
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Failed to get details of the patch from oracle home inventory.", e);
			}
		}

		OLogger.println("");

		// Warnings come only after every home has been scanned, so a failure during the scan
		// throws before any patch is marked as already applied.
		for (String patchIDVal : patchIDArr) {
			PatchingSummaryUtil.putAlreadyAppliedPatch(patchIDVal);
			OLogger.warn("OUI-68058", new Object[]{patchIDVal, OPatchOMSEnv.getProd()});
			OLogger.printlnOnLog("Patch \"" + patchIDVal + "\" skipped as it is already in the " +
					OPatchOMSEnv.getProd() + " system");
		}

		return patchObjectList;
	}


	/**
	 * Appends an autoDone element holding StringConstants.G_AUTO_FLAG to the inventory.xml of each
	 * patch ID from the iterator, all within one home. Patches whose inventory.xml is absent are
	 * skipped without any log line. The first failure throws and leaves the remaining IDs
	 * unprocessed. No existing autoDone element is looked for, so a second call for the same patch
	 * adds a second element.
	 */
	public static void commitPatch
				(Iterator <String> patchIDIter, String oracleHomePath) {


		DocumentBuilder builder = null;

		while(patchIDIter.hasNext()){

			String patchID = patchIDIter.next();

			String inventoryXmlFilePath = getInventoryXmlFileInOH(oracleHomePath, patchID);


			if (!"".equals(inventoryXmlFilePath)) {


				OLogger.printlnOnLog("Commit patchID \"" + patchID + 
						"\" as 'auto-done' to inventory file \"" + 
						inventoryXmlFilePath + "\"...");
				File inventoryXmlFile = new File(inventoryXmlFilePath);


				ByteArrayOutputStream baos = null;
				String xmlToWrite = "";
				try {

					// Builder creation sits inside the try, so an unsupported parser feature is
					// reported as a commit failure.
					builder = createDocumentBuilder();
					Document document = builder.parse(inventoryXmlFile);
					Node rootNode = document.getDocumentElement();
					Element autoDoneElement = document.createElement("autoDone");
					Text autoDoneTextElement = document.createTextNode(
							String.valueOf(StringConstants.G_AUTO_FLAG));

					autoDoneElement.appendChild(autoDoneTextElement);
					rootNode.appendChild(autoDoneElement);


					DOMSource source = new DOMSource(document.getDocumentElement());

					TransformerFactory tFactory =
						TransformerFactory.newInstance();
					Transformer transformer =
						tFactory.newTransformer();

					baos = new ByteArrayOutputStream();
					StreamResult tmpOut = new StreamResult(baos);
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");

					transformer.transform(source, tmpOut);

					xmlToWrite = baos.toString();

					// When a later ID fails, files for earlier IDs have already been rewritten,
					// and those files are not restored.
					commitDocumentToXMLFile(document, inventoryXmlFile);
				} catch (Exception e) {

					OLogger.println("OMSPatcher failed to commit patch automation " +
								"metadata into oracle home inventory.");
					if(!xmlToWrite.equals("")){
						StringBuffer buff = new StringBuffer("Please save following " +
								"xml contents into mentioned file:\n");
						buff.append("XML Location:\n");
						buff.append(inventoryXmlFile.getAbsolutePath());
						buff.append("\nData Info:\n");
						buff.append(xmlToWrite);
						OLogger.println(buff.toString());
					}

					throw new RuntimeException("Failed to commit patch metadata " + 
							"into inventory.", e);



				}finally {

					try{
						if(baos!=null)
							baos.close();

					}catch(Exception e){}

				}

			}

		}

	}

	/**
	 * Marks every patch in the OMS patch map as auto-done by appending <autoDone>true</autoDone>
	 * to its inventory.xml. The map of patch ID to home is first inverted into lists of patch IDs
	 * per home. For example, {101: h1, 102: h1, 103: h2} becomes {h1: [101, 102], h2: [103]}, with
	 * list order following the source map's key iteration.
	 */
	public static void commitPatchAutomation(String coreHomePath) {

		DocumentBuilder builder = null;

		Map<String, String> patchOHMap = OracleHomePatchMapUtil.getOMSPatchMap();

		Map<String, LinkedList<String>> OHPatchMap = new 
			HashMap<String, LinkedList<String >>();
		for (String id : patchOHMap.keySet()) {
			String oracleHomePath = patchOHMap.get(id);
			if (OHPatchMap.get(oracleHomePath)==null){
				LinkedList<String> llist = new LinkedList<String>();
				llist.add(id);
				OHPatchMap.put(oracleHomePath,llist );
			}else
				OHPatchMap.get(oracleHomePath).add(id);
		}

		Set<String> oracleHomeSet = OHPatchMap.keySet();

		Iterator<String> oracleHomeIter = oracleHomeSet.iterator();


		try{

			while(oracleHomeIter.hasNext()){

				String oracleHomePath = oracleHomeIter.next();
				LinkedList<String> patchIDList = OHPatchMap.get(oracleHomePath);
				Iterator<String> patchIDIter = patchIDList.iterator();

				while(patchIDIter.hasNext()){

					String patchID = patchIDIter.next();

					// Unlike in commitPatch, an absent file is not skipped: the empty path is
					// logged and handed to the parser, and any failure is reported through the
					// outer catch.
					String inventoryXmlFilePath = getInventoryXmlFileInOH(oracleHomePath, patchID);


					OLogger.printlnOnLog("Commit patchID \"" + patchID + 
							"\" as 'auto-done' to inventory file \"" + inventoryXmlFilePath + "\"...");
					File inventoryXmlFile = new File(inventoryXmlFilePath);

					builder = createDocumentBuilder();
					// Parse and DOM errors here fall outside the inner try, so no XML is printed
					// for them.
					Document document = builder.parse(inventoryXmlFile);
					Node rootNode = document.getDocumentElement();
					Element autoDoneElement = document.createElement("autoDone");
					Text autoDoneTextElement = document.createTextNode("true");
					autoDoneElement.appendChild(autoDoneTextElement);
					rootNode.appendChild(autoDoneElement);

					ByteArrayOutputStream baos = null;
					String xmlToWrite = "";
					try {
						DOMSource source = new DOMSource(document.getDocumentElement());

						TransformerFactory tFactory =
							TransformerFactory.newInstance();
						Transformer transformer =
							tFactory.newTransformer();

						baos = new ByteArrayOutputStream();
						StreamResult tmpOut = new StreamResult(baos);
						transformer.setOutputProperty(OutputKeys.INDENT, "yes");

						transformer.transform(source, tmpOut);

						xmlToWrite = baos.toString();

						commitDocumentToXMLFile(document, inventoryXmlFile);
					} catch (Exception e) {
						OLogger.println("OMSPatcher failed to commit patch automation " +
								"metadata into oracle home inventory.");

						if(!xmlToWrite.equals("")) {
							StringBuffer buff = new StringBuffer("Please save following " +
									"xml contents into mentioned file:\n");
							buff.append("XML Location:\n");
							buff.append(inventoryXmlFile.getAbsolutePath());
							buff.append("\nData Info:\n");
							buff.append(xmlToWrite);
							OLogger.println(buff.toString());
						}
						// The outer catch wraps this again under a message about reading patch
						// details, so the commit message sits one cause deeper.
						throw new RuntimeException("Failed to commit patch metadata " +
								"into inventory.", e);

					} finally {
						try{
							if(baos != null)
								baos.close();
						}catch(Exception e){}
					}

				}

			}

		}catch(Exception e){
			throw new RuntimeException("Failed to get details of the patch from oracle home inventory.", e);
		}


	}
	/**
	 * Returns true as soon as an installed active patch has patchID as its own ID or as its system
	 * patch ID. If that patch is marked auto-done, the global auto-done flag is set to true; this
	 * method never clears it. The silent flag read on entry is written back before both returns,
	 * but not when an exception is thrown.
	 */
	public static boolean isDesiredPatchAvailableInInventory
				(String[] oracleHomePaths, String patchID){

		StringBuffer buff = new StringBuffer("ESysPatchMetadataCommit::isDesiredPatchAvailableInInventory() " +
			"called.");
		OLogger.debug(buff.toString());

		boolean silent = OPatchOMSEnv.isSilent();

		HashMap<String, LinkedList<String>> patchOracleHomeMap = new HashMap<String, LinkedList<String>>();

		for(int i = 0; i < oracleHomePaths.length; i++){
			OPatchContext context = null;
			try {
				context = OPatchOMSEnv.getOPatchContext();

				OPatchPatch[] patches = context.getInstalledActivePatches();
				for(int j=0; j<patches.length; j++) {

					String eSysPatchID = patches[j].getESysPatchID();
					String tempPatchID = patches[j].getPatchId();

					if(patchID.equals(tempPatchID) || patchID.equals(eSysPatchID)){
						
						OPatchOMSPatch oPatch = new OPatchOMSPatch(patches[j]);

						if(oPatch.isAutoDone())
                            OPatchOMSEnv.setAutoDone(true);
                    	OPatchOMSEnv.setSilent(silent);
						return true;
					}
				}
			}catch (Exception e){
				throw new RuntimeException("Failed to get details of the patch from oracle home inventory.", e);
			}
		}
		OPatchOMSEnv.setSilent(silent);
		return false;
	}

	/**
	 * Returns the first home for which an installed active patch has patchID as its own ID or its
	 * system patch ID. When nothing matches it returns an empty string, never null. Exceptions are
	 * rethrown rather than skipped.
	 */
	public static String getValidOracleHome
				(String[] oracleHomePaths, String patchID){

		StringBuffer buff = new StringBuffer("ESysPatchMetadataCommit::getValidOracleHome() called.");
		OLogger.debug(buff.toString());

		StringBuffer validOracleHome = new StringBuffer("");

		for(int i = 0; i < oracleHomePaths.length; i++){

			OPatchContext context = null;
			try {

				context = OPatchOMSEnv.getOPatchContext();
				OPatchPatch[] patches = context.getInstalledActivePatches();

				for(int j=0; j<patches.length; j++) {

					String eSysPatchID = patches[j].getESysPatchID();
					String tempPatchID = patches[j].getPatchId();

					if(patchID.equals(tempPatchID) || patchID.equals(eSysPatchID)){
						validOracleHome.append(oracleHomePaths[i]);
						return validOracleHome.toString();
					}
				}
			}catch (Exception e){
				throw new RuntimeException("Failed to get details of the patch from oracle home inventory.", e);
			}
		}
		return validOracleHome.toString();
	}


	/**
	 * Builds a map of home -> (patch ID -> MapPatchEntry) covering every installed active patch.
	 * The entry's system-patch flag is true only for a non-empty system ID. Its list always holds
	 * exactly one element, the raw system ID, which may be null or empty. A second patch with the
	 * same ID in one home replaces the first entry.
	 */
	public static HashMap<String, HashMap<String, MapPatchEntry>> 
			getRelatedAppliedPatchEntryOHMap(OracleHomePatchMap map) {



		String[] oracleHomePaths = map.getAllHomes();
		HashMap<String, HashMap<String, MapPatchEntry>> m = 
			new HashMap<String, HashMap<String, MapPatchEntry>>();

	
		for (int i = 0; i < oracleHomePaths.length; i++) {


			MapPatchEntry omsPatchEntry = null;
			OPatchContext context = null;
			try {


				context = OPatchOMSEnv.getOPatchContext();
				OPatchPatch[] patches = context.getInstalledActivePatches();

				for (int j = 0; j < patches.length; j++) {

					String patchID = patches[j].getPatchId();
					OPatchOMSPatch oPatch = new OPatchOMSPatch(patches[j]);

					String eSysPatchID = patches[j].getESysPatchID();
					ArrayList<String> eSysPatchIDList = new ArrayList<String>();
					eSysPatchIDList.add(eSysPatchID);
					omsPatchEntry = 
						new MapPatchEntry(patchID, oracleHomePaths[i], 
							(eSysPatchID == null || eSysPatchID.equals("")) 
								? false : true, oPatch.isAutoDone(), eSysPatchIDList );


					if (m.get(oracleHomePaths[i]) == null){
						HashMap<String, MapPatchEntry> lmap = 
							new HashMap<String, MapPatchEntry>();
						m.put(oracleHomePaths[i], lmap);
					}

					m.get(oracleHomePaths[i]).put(patchID, omsPatchEntry);
				}
			}catch (Exception e) {
				throw new RuntimeException("Failed to get details of the patch from oracle home inventory.", e);
			}
		}
		return m;
	}



	/**
	 * Groups installed active patches by component "name/version" and then by system patch ID,
	 * leaving out the patch IDs returned by OMSSessionHelper.getCompositeSubPatchIds. The keys do
	 * not include the home, so patches from all homes merge into one map. A patch with no system
	 * ID goes under a null key, which HashMap allows. Example: A (system ID S) and B (none) both
	 * touching component X version 1 give {"X/1": {S: {A}, null: {B}}}.
	 */
	public static Map<String, Map<String, Set<OPatchPatch>>> 
			getESysPatchIDsMap(String[] oracleHomePaths) {



		Map<String, Map<String, Set<OPatchPatch>>> patchMap = 
			new HashMap<String, Map<String, Set<OPatchPatch>>>();


		for (int i = 0; i < oracleHomePaths.length; i++) {

			OPatchContext context = null;
			try {

				context = OPatchOMSEnv.getOPatchContext();
				List<OPatchPatch> patches = 
					Arrays.asList(context.getInstalledActivePatches());
				List<String> prevCompIds = 
					OMSSessionHelper.getCompositeSubPatchIds(patches.toArray(new OPatchPatch[0]));


				for (OPatchPatch patch : patches){

					if(prevCompIds.contains(patch.getPatchId()))
							continue;
					// A patch that touches several components is added under each of them.
					OPatchComponent[] components = patch.getComponentsAffected();
					String tempSysIdKey = patch.getESysPatchID();

					//for all patches inside each oracle home do the following
					for (OPatchComponent component : components) {

						String tempCompoKey = 
							component.getName() + "/" + component.getVersion();


						if (patchMap.get(tempCompoKey) == null) {

							Map<String, Set<OPatchPatch>> esydIdPatchMap = 
								new HashMap<String, Set<OPatchPatch>>();

							Set<OPatchPatch> esyIdPatchList = 
								new HashSet<OPatchPatch>();

							esyIdPatchList.add(patch);
							esydIdPatchMap.put(tempSysIdKey, esyIdPatchList);

							patchMap.put(tempCompoKey, esydIdPatchMap);

						}else{ //compo/version key found 

							if (patchMap.get(tempCompoKey).get(tempSysIdKey)==null) {
								//sysKey not found in current componentKey- PATCH MAP
								Set<OPatchPatch> esyIdPatchList =
									 new HashSet<OPatchPatch>();
								esyIdPatchList.add(patch);
								//add the new patch list to existing compo/version key - > esysPatchIds Map
								patchMap.get(tempCompoKey).put(tempSysIdKey, esyIdPatchList);
							}else {
								//sysPatch key found in current componentKey -> PatchMap Key
								//add patch to existing sys -> patchList MAP
									patchMap.get(tempCompoKey).get(tempSysIdKey).add(patch);
							}
						}
					}
				}
			}catch (OPatchException e) {
				StringBuffer msg = new StringBuffer(e.getMessage());
				msg.append("\n\n");
				msg.append("Following could be the reason for the failure\n");
				msg.append("1. No OMS HOME has been defined in inventory.xml\n");
				msg.append("2. The inventory.xml has been corrupted\n");
				msg.append("3. Invalid inventory location in oraInst.loc\n");
				msg.append("4. The comps.xml has been corrupted");

				// Only the message and the stack trace are carried over; the OPatchException is
				// not attached as the cause. Exceptions of any other type are not caught here.
				RuntimeException ex = new RuntimeException(msg.toString());
				ex.setStackTrace(e.getStackTrace());
				throw ex;

			} //catch

		}

		return patchMap;
	}

	/**
	 * Returns the location of each subpatch listed in the bundle XML, in the order getSubpatches
	 * returns them. A missing or unreadable file, a parse error, or a bundle that fails validation
	 * each becomes a RuntimeException.
	 */
	public static String[] getPatchLocsInBundle(String bundleXmlFile){

		File bundleFile = new File(bundleXmlFile);
		SystemPatchBundleXML esysbundle;

		if (!bundleFile.exists() || !bundleFile.canRead()) {
			throw new RuntimeException("Bundle xml file does not exist or it is not readable");
		} else {
			try {
				BundleXmlHelper bhxml = new BundleXmlHelper();
				esysbundle = bhxml.readBundle(bundleXmlFile);
			} catch (BundleXmlException e) {
				throw new RuntimeException("Exception was thrown while creating the " +
					"bundleXml object from the bundleXml. ", e);
			} catch (BundleValidationException e) {
				throw new RuntimeException("The given patch has bundle.xml but it could not be" +
					"validated to be a Engineered System Patch bundleXml.", e);
			}
		}

		List<Subpatch> subPatchXMLs = esysbundle.getSubpatches();
		List<String> patchLocList = new ArrayList<String>();

		for (Subpatch subPatchXML : subPatchXMLs) {
			patchLocList.add(subPatchXML.getLocation());
		}
		String patchLocs[] = new String[patchLocList.size()];
		patchLocList.toArray(patchLocs);
		return patchLocs;
	}

	/**
	 * Reads the bundle XML with the same checks as getPatchLocsInBundle and returns getFunction()
	 * of its Fvalue, the same value getBundlePatchHashFunction returns.
	 */
	public static String getBundlePatchHashKey(String bundleXmlFile){

		File bundleFile = new File(bundleXmlFile);
		SystemPatchBundleXML esysbundle;

		if (!bundleFile.exists() || !bundleFile.canRead()) {
			throw new RuntimeException("Bundle xml file does not exist or it is not readable");
		} else {
			try {
				BundleXmlHelper bhxml = new BundleXmlHelper();
				esysbundle = bhxml.readBundle(bundleXmlFile);
			} catch (BundleXmlException e) {
				throw new RuntimeException("Exception was thrown while creating the " +
					"bundleXml object from the bundleXml. ", e);
			} catch (BundleValidationException e) {
				throw new RuntimeException("The given patch has bundle.xml but it could not be" +
					"validated to be a Engineered System Patch bundleXml.", e);
			}
		}

		return esysbundle.getFvalue().getFunction();
	}

	/**
	 * Each bundle reader parses the file anew and nothing is cached, so calling several of them
	 * reads and validates the same file several times.
	 */
	public static String getBundlePatchHashFunction(String bundleXmlFile){

		File bundleFile = new File(bundleXmlFile);
		SystemPatchBundleXML esysbundle;

		if (!bundleFile.exists() || !bundleFile.canRead()) {
			throw new RuntimeException("Bundle xml file does not exist or it is not readable");
		} else {

			try {
				BundleXmlHelper bhxml = new BundleXmlHelper();
				esysbundle = bhxml.readBundle(bundleXmlFile);
			} catch (BundleXmlException e) {
				throw new RuntimeException("Exception was thrown while creating the " +
					"bundleXml object from the bundleXml. ", e);
			} catch (BundleValidationException e) {
				throw new RuntimeException("The given patch has bundle.xml but it could not be" +
					"validated to be a Engineered System Patch bundleXml.", e);
			}
		}
		return esysbundle.getFvalue().getFunction();
	}


	/**
	 * Returns the minimum OPatch version stored in the bundle's Fvalue, after the same existence,
	 * readability and validation checks as the other bundle readers.
	 */
	public static String getMinimumOpatchVersion(String bundleXmlFile){

		File bundleFile = new File(bundleXmlFile);
		SystemPatchBundleXML esysbundle;

		if (!bundleFile.exists() || !bundleFile.canRead()) {
			throw new RuntimeException("Bundle xml file does not exist or it is not readable");
		} else {
			try {
				BundleXmlHelper bhxml = new BundleXmlHelper();
				esysbundle = bhxml.readBundle(bundleXmlFile);
			} catch (BundleXmlException e) {
				throw new RuntimeException("Exception was thrown while creating the " +
					"bundleXml object from the bundleXml. ", e);
			} catch (BundleValidationException e) {
				throw new RuntimeException("The given patch has bundle.xml but it could not be" +
					"validated to be a Engineered System Patch bundleXml.", e);
			}
		}

		return esysbundle.getFvalue().getMinOpatchVersion();
	}

	/**
	 * Asks the context which installed patches must be rolled back for the patch at patchLocation.
	 * A null answer becomes an empty array, so callers can iterate the result without a null
	 * check. Any failure is logged and rethrown as a RuntimeException.
	 */
	public static OPatchPatch[] getDeltaPatchesToRollback(String oracleHomePath, 
					String patchLocation){

		OPatchContext context = null; 
		OPatchPatch[] patches = new OPatchPatch[0];
		try {

			context = OPatchOMSEnv.getOPatchContext();
			OPatchPatch patchToBeChecked = new OPatchPatch(patchLocation);
			patches = context.getDeltaPatchesToRollBack(new OPatchPatch[]{patchToBeChecked}, true);

			if (patches == null)
				patches = new OPatchPatch[0];

		}catch (Exception e) {

			OLogger.printStackTrace(e);
			throw new RuntimeException("Failed to get details of the patch from oracle home inventory.", e);

		}

		return patches;
	}
}
