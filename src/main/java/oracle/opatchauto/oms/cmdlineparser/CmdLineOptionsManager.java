/*
 * Reads the bundled CmdLineOptions.xml once, at construction, and turns each session element into
 * a SessionOptionsInfo kept in one field per session type. Each later check reads the current
 * session type from OPatchOMSEnv at call time, picks the matching SessionOptionsInfo and forwards
 * the question to it. Each session's data is an array of three lists: plain option names first,
 * then two lists of name pairs, filled in the order their list elements appear. A session type
 * that matches no branch gets false, while help accepts every check.
 */
package oracle.opatchauto.oms.cmdlineparser;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CmdLineOptionsManager
{
    /**
     * One field per session kind. Each stays null until a session element whose name attribute
     * matches it is parsed, and a later element with the same name replaces the earlier one.
     */
    private SessionOptionsInfo updateEditionOptions;
    private SessionOptionsInfo applyOptions;
    private SessionOptionsInfo rollbackOptions;
    private SessionOptionsInfo versionOptions;
    private SessionOptionsInfo lspOptions;
    private SessionOptionsInfo commitOptions;
    private SessionOptionsInfo checkApplicableOptions;
    private SessionOptionsInfo saveConfigurationSnapshotOptions;
    private SessionOptionsInfo deployPatchesOnCurrentOMSOptions;
    private SessionOptionsInfo updateIdenticalPatchesOptions;
    private SessionOptionsInfo executeCommandOptions;

    /**
     * Parsing happens here, so a missing or malformed resource makes construction itself throw a
     * RuntimeException rather than failing at the first option check.
     */
    public CmdLineOptionsManager()
    {
        this.loadCmdLineOptionsXML();
    }

    /**
     * Locates the XML as an absolute classpath resource, parses it into a DOM tree and hands that
     * tree to buildTheOptionsList. Any failure on the way, checked or unchecked, is rethrown as a
     * RuntimeException that carries the original message and stack trace but not the original
     * exception as its cause.
     */
    protected void loadCmdLineOptionsXML()
        throws RuntimeException
    {
        try
        {
            //construct a stream of CmdLineOptions.xml
            InputStream is = this.getClass().
                getResourceAsStream("/oracle/opatchauto/oms/cmdlineparser/CmdLineOptions.xml");
            //check
            if(is == null)
            {
                // getResourceAsStream returns null instead of throwing when the resource is
                // absent, so that case is turned into an exception here with the path in its
                // message, and the catch below converts it like any other failure.
                StringBuffer buff = new StringBuffer("Cannot load file \"");
                buff.append("/oracle/opatchauto/oms/cmdlineparser/CmdLineOptions.xml");
                buff.append("\".");
                throw new Exception(buff.toString());
            }
            //using xml DOM here
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = null;
            try
            {
                doc = builder.parse(is);
            }
            finally
            {
                // Closing in finally releases the stream whether parse succeeds or throws. The
                // document is fully in memory once parse returns, so building after the close is
                // fine.
                is.close();
            }
            // Errors thrown while building, including the RuntimeExceptions raised for bad
            // structure, pass through the same catch and are rewrapped.
            this.buildTheOptionsList(doc);
        }
        catch (Exception e)
        {
            OLogger.debug(new StringBuffer("CmdLineOptionsManager::loadCmdLineOptionsXML() returns exception"));
            // Only the message and stack trace survive. The exception type of e and any cause
            // chain are dropped, and the debug line above records nothing about the failure
            // itself.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /**
     * Walks three levels of the tree: root children are sessions, session children are option
     * lists, and option-list children are options. Whitespace between elements appears as #text
     * nodes and is skipped at every level.
     */
    protected void buildTheOptionsList(Document doc)
        throws Exception
    {
        String name;
        //get the root element
        Node root = doc.getDocumentElement();
        //get the child nodes
        NodeList sessionList = root.getChildNodes();
        //loop for every session
        for(int i = 0; i < sessionList.getLength(); i++)
        {
            //get the session node
            Node session = sessionList.item(i);
            name = session.getNodeName();
            if(name.equals("#text"))
            {
                continue;
            }
            // In DOM only element nodes have attributes, so a non-text child such as a comment or
            // processing instruction returns null here and aborts the whole load with this
            // exception.
            NamedNodeMap sessionAttrs = session.getAttributes();
            //check the session exceptions
            if(sessionAttrs == null)
            {
                RuntimeException re = new RuntimeException("Unable to parse the CmdLineOptions file.");
                throw re;
            }
            //get the session name
            Node sessionNameNode = sessionAttrs.getNamedItem("name");
            // Every session element needs a name attribute. Without one, getNamedItem returns null
            // and this call throws, which the loader wraps like any parse failure.
            String sessionName = sessionNameNode.getNodeValue();
            //get all of the different kinds of option lists in one session
            NodeList sessionOptLists = session.getChildNodes();
            //create a options list to save all the options
            ArrayList[] optionsList = new ArrayList[3];
            // Starts at 0 and is incremented before each list's options are read, so the value is
            // 1-based while a list is being processed and the slot used is optionsListIndex - 1.
            int optionsListIndex = 0; //index into optionsList
            optionsList[0] = new ArrayList();// the first type options list
            optionsList[1] = new ArrayList();//the second type options list
            optionsList[2] = new ArrayList();//the third type options list
            //loop for all the options lists for one session
            for(int j = 0; j < sessionOptLists.getLength(); j++)
            {
                //get the option list node
                Node optionListNode = sessionOptLists.item(j);
                name = optionListNode.getNodeName();
                if(name.equals("#text"))
                {
                    continue;
                }
                //get the options
                NodeList optionList = optionListNode.getChildNodes();
                // Counted before the options are read, so an empty list element still uses up a
                // slot. For a session with children <a/>, <b>…</b>, <c>…</c>, the options under
                // <b> go to slot 1 and those under <c> to slot 2. A fourth list element would
                // raise the index to 4, match no branch below, and have its options dropped.
                optionsListIndex++;//increase 1 when every time getting one option list
                //loop for all the options in one option list
                for(int k = 0; k < optionList.getLength(); k++)
                {
                    //get the option node
                    Node optNode = optionList.item(k);
                    name = optNode.getNodeName();
                    if(name.equals("#text"))
                    {
                        continue;
                    }
                    //get the attributes of the node
                    NamedNodeMap oAttrs = optNode.getAttributes();
                    //check for exception
                    if(oAttrs == null)
                    {
                        RuntimeException re = new RuntimeException("Unable to parse the CmdLineOptions file.");
                        throw re;
                    }
                    //process the first type option
                    if(optionsListIndex == 1)
                    {
                        //get option name
                        Node optNameNode = oAttrs.getNamedItem("name");
                        //add it to the main list
                        optionsList[optionsListIndex - 1].add(optNameNode.getNodeValue());
                    }
                    else if(optionsListIndex == 2)
                    {
                        //get the option name1
                        Node optName1Node = oAttrs.getNamedItem("name1");
                        //get the option name2
                        Node optName2Node = oAttrs.getNamedItem("name2");
                        // The second and third lists share this pair shape. An option missing
                        // name1 or name2 gets a null node here, and the getNodeValue call on it
                        // throws.
                        String[] opts = new String[2];
                        opts[0] = optName1Node.getNodeValue();
                        opts[1] = optName2Node.getNodeValue();
                        optionsList[optionsListIndex - 1].add(opts);
                    }
                    else if(optionsListIndex == 3)
                    {
                        Node optName1Node = oAttrs.getNamedItem("name1");
                        //get the option name2
                        Node optName2Node = oAttrs.getNamedItem("name2");
                        String[] opts = new String[2];
                        opts[0] = optName1Node.getNodeValue();
                        opts[1] = optName2Node.getNodeValue();
                        optionsList[optionsListIndex - 1].add(opts);
                    }
                }
            }
            //add the options list into the options manager
            //set the options info
            if(sessionName.equalsIgnoreCase("apply"))
            {
                // A session whose name matches none of these branches is still fully parsed, and
                // its lists are then discarded. A repeated name overwrites the SessionOptionsInfo
                // stored for the earlier one.
                this.applyOptions = new SessionOptionsInfo(optionsList);
            }
            else if(sessionName.equalsIgnoreCase("rollback"))
            {
                this.rollbackOptions = new SessionOptionsInfo(optionsList);
            }
            else if(sessionName.equalsIgnoreCase("lspatches"))
            {
                this.lspOptions = new SessionOptionsInfo(optionsList);
            }
            else if(sessionName.equalsIgnoreCase("version"))
            {
                this.versionOptions = new SessionOptionsInfo(optionsList);
            }
            else if(sessionName.equalsIgnoreCase("commit")){
                this.commitOptions = new SessionOptionsInfo(optionsList);
            }
            else if(sessionName.equals("updateidenticalpatches")) {
                // This is the one case-sensitive comparison, so only the exact lower-case spelling
                // fills updateIdenticalPatchesOptions.
                this.updateIdenticalPatchesOptions = new SessionOptionsInfo(optionsList);
            }
            else if(sessionName.equalsIgnoreCase("checkApplicable")) {
                this.checkApplicableOptions = new SessionOptionsInfo(optionsList);
            }
            else if(sessionName.equalsIgnoreCase("saveConfigurationSnapshot")) {
                this.saveConfigurationSnapshotOptions = new SessionOptionsInfo(optionsList);
            }
            else if(sessionName.equalsIgnoreCase("deployPatchesOnCurrentOMS")) {
                this.deployPatchesOnCurrentOMSOptions = new SessionOptionsInfo(optionsList);
            }
            else if(sessionName.equalsIgnoreCase("updateedition")) {
                this.updateEditionOptions = new SessionOptionsInfo(optionsList);
            }
            else if(sessionName.equalsIgnoreCase("executeCommand")) {
                this.executeCommandOptions = new SessionOptionsInfo(optionsList);
            }
        }
    }

    /**
     * Dispatches on the session type current at call time. A type matching no branch leaves ret
     * false, and help, compared case-sensitively here, accepts any option. A recognized type whose
     * session element was absent from the XML leaves its field null, so the delegate call would
     * throw a NullPointerException.
     */
    protected boolean isValidOption(String opt)
    {
        boolean ret = false;
        String sessionName = OPatchOMSEnv.getSessionType();// get the session name
        if(sessionName.equalsIgnoreCase("apply"))
        {
            ret = this.applyOptions.isValidOption(opt);
        }
        else if(sessionName.equalsIgnoreCase("rollback"))
        {
            ret = this.rollbackOptions.isValidOption(opt);
        }
        else if(sessionName.equalsIgnoreCase("lspatches"))
        {
            ret = this.lspOptions.isValidOption(opt);
        }
        else if(sessionName.equalsIgnoreCase("version"))
        {
            ret = this.versionOptions.isValidOption(opt);
        }
        else if(sessionName.equalsIgnoreCase("commit")){
            ret =  this.commitOptions.isValidOption(opt);
        }
        else if(sessionName.equalsIgnoreCase("updateidenticalpatches")) {
            ret =  this.updateIdenticalPatchesOptions.isValidOption(opt);
        }
        else if(sessionName.equalsIgnoreCase("checkApplicable")) {
            ret =  this.checkApplicableOptions.isValidOption(opt);
        }else if(sessionName.equalsIgnoreCase("saveConfigurationSnapshot")) {
            ret =  this.saveConfigurationSnapshotOptions.isValidOption(opt);
        }        
        else if(sessionName.equalsIgnoreCase("deployPatchesOnCurrentOMS")) {
            ret =  this.deployPatchesOnCurrentOMSOptions.isValidOption(opt);
        } 
        else if(sessionName.equalsIgnoreCase("updateedition")){
            ret = this.updateEditionOptions.isValidOption(opt);
        }
        else if(sessionName.equalsIgnoreCase("executeCommand")) {
            ret =  this.executeCommandOptions.isValidOption(opt);
        } else if (sessionName.equals("help"))
        {
            // its help option, accept all of them.
            ret = true;
        }

        return ret;
    }

    /**
     * Same dispatch as isValidOption, forwarding the whole option array to the session's
     * SessionOptionsInfo. For help the result is true, matched here without regard to case, and an
     * unmatched session type gives false.
     */
    protected boolean containsMutuallyExclusiveOptions(String[] opts)
    {
        boolean ret = false;
        String sessionName = OPatchOMSEnv.getSessionType();// get the session name
        if(sessionName.equalsIgnoreCase("apply"))
        {
            ret = this.applyOptions.containsMutuallyExclusiveOptions(opts);
        }
        else if(sessionName.equalsIgnoreCase("rollback"))
        {
            ret = this.rollbackOptions.containsMutuallyExclusiveOptions(opts);
        }
        else if(sessionName.equalsIgnoreCase("lspatches"))
        {
            ret = this.lspOptions.containsMutuallyExclusiveOptions(opts);
        }
        else if(sessionName.equalsIgnoreCase("version"))
        {
            ret = this.versionOptions.containsMutuallyExclusiveOptions(opts);
        }
        else if(sessionName.equalsIgnoreCase("commit")) {
            ret = this.commitOptions.containsMutuallyExclusiveOptions(opts);
        }
        else if(sessionName.equalsIgnoreCase("updateidenticalpatches")) {
            ret = this.updateIdenticalPatchesOptions.containsMutuallyExclusiveOptions(opts);
        }
        else if(sessionName.equalsIgnoreCase("checkApplicable")) {
            ret = this.checkApplicableOptions.containsMutuallyExclusiveOptions(opts);
        }else if(sessionName.equalsIgnoreCase("saveConfigurationSnapshot")) {
            ret = this.saveConfigurationSnapshotOptions.containsMutuallyExclusiveOptions(opts);
        }
        else if(sessionName.equalsIgnoreCase("deployPatchesOnCurrentOMS")) {
            ret = this.deployPatchesOnCurrentOMSOptions.containsMutuallyExclusiveOptions(opts);
        } 
        else if(sessionName.equalsIgnoreCase("updateedition")){
            ret = this.updateEditionOptions.containsMutuallyExclusiveOptions(opts);
        }
        else if(sessionName.equalsIgnoreCase("executeCommand")) {
            ret = this.executeCommandOptions.containsMutuallyExclusiveOptions(opts);
        }else if (sessionName.equalsIgnoreCase("help"))
        {
            // its help option, return true.
            ret = true;
        }
        return ret;
    }

    /**
     * Same dispatch again, this time for combination checks. Help returns true and an unmatched
     * session type returns false. The nested else-if layout behaves like a flat chain, so the
     * first matching name wins.
     */
    protected boolean containsCombinationOptions(String[] opts)
    {
        boolean ret = false;
        String sessionName = OPatchOMSEnv.getSessionType();// get the session name
        if(sessionName.equalsIgnoreCase("apply")) {
            ret = this.applyOptions.containsCombinationOptions(opts);
        } else
            if(sessionName.equalsIgnoreCase("rollback")) {
                ret = this.rollbackOptions.containsCombinationOptions(opts);
            } else
                if(sessionName.equalsIgnoreCase("lspatches")) {
                    ret = this.lspOptions.containsCombinationOptions(opts);
                } else
                    if(sessionName.equalsIgnoreCase("version")) {
                        ret = this.versionOptions.containsCombinationOptions(opts);
                    }
                    else if(sessionName.equalsIgnoreCase("commit")) {
                        ret = this.commitOptions.containsCombinationOptions(opts);
                    }
                    else if(sessionName.equalsIgnoreCase("updateidenticalpatches")) {
                        ret = this.updateIdenticalPatchesOptions.containsCombinationOptions(opts);
                    }
                    else if(sessionName.equalsIgnoreCase("checkApplicable")) {
                        ret = this.checkApplicableOptions.containsCombinationOptions(opts);
                    }else if(sessionName.equalsIgnoreCase("saveConfigurationSnapshot")) {
                        ret = this.saveConfigurationSnapshotOptions.containsCombinationOptions(opts);
                    }
                    else if(sessionName.equalsIgnoreCase("deployPatchesOnCurrentOMS")) {
                        ret = this.deployPatchesOnCurrentOMSOptions.containsCombinationOptions(opts);
                    } 
                    else if(sessionName.equalsIgnoreCase("updateedition")){
                        ret = this.updateEditionOptions.containsCombinationOptions(opts);
                    }
                    else if(sessionName.equalsIgnoreCase("executeCommand")) {
                        ret = this.executeCommandOptions.containsCombinationOptions(opts);
                    } else
        if (sessionName.equalsIgnoreCase("help"))
        {
            // its help option, return true.
            ret = true;
        }

        // Still false unless one of the branches above assigned it.
        return ret;
    }

}
