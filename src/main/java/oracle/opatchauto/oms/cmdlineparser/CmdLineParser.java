package oracle.opatchauto.oms.cmdlineparser;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.opatchauto.oms.ExitOPatchautoException;
import oracle.opatchauto.oms.OMSResID;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the OMSPatcher command line "omspatcher <command> [options]" against the rules of
 * CmdLineOptions.xml and fills OPatchOMSEnv with the given values.
 */
public class CmdLineParser extends CmdLineOptionsManager
{
    /** Exit code of a command line that breaks the rules */
    public static final int CMD_LINE_ERROR_EXIT_CODE = 1;

    /** The options followed by a value */
    private static final String[] VALUE_OPTIONS = { "-oh", "-invPtrLoc", "-jdk", "-property_file", "-id", "-ph",
                                                    "-edition", "-config_file", "-phBaseFile", "-phBaseDir" };

    /** The commands that take the patch location as an argument */
    private static final String[] PATCH_LOCATION_COMMANDS = { "apply", "updateidenticalpatches" };

    /** The commands of CmdLineOptions.xml with their valid options, in the file's order */
    private LinkedHashMap<String, List<String>> commandOptions;

    private LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
    private String patchLocation = null;

    public CmdLineParser()
    {
        super();
    }

    /**
     * Also keeps the commands of the file and their valid options, for the usage text.
     */
    protected void buildTheOptionsList(Document doc)
        throws Exception
    {
        super.buildTheOptionsList(doc);
        // set here: this runs inside the super constructor, before the field initializers
        commandOptions = new LinkedHashMap<String, List<String>>();
        NodeList sessionList = doc.getDocumentElement().getChildNodes();
        for(int i = 0; i < sessionList.getLength(); i++)
        {
            Node session = sessionList.item(i);
            if(session.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            List<String> validOptions = new ArrayList<String>();
            NodeList optionLists = session.getChildNodes();
            for(int j = 0; j < optionLists.getLength(); j++)
            {
                Node optionList = optionLists.item(j);
                if(optionList.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }
                NodeList opts = optionList.getChildNodes();
                for(int k = 0; k < opts.getLength(); k++)
                {
                    if(opts.item(k).getNodeType() == Node.ELEMENT_NODE)
                    {
                        validOptions.add(opts.item(k).getAttributes().getNamedItem("name").getNodeValue());
                    }
                }
                break; // only the first list holds the valid options
            }
            commandOptions.put(session.getAttributes().getNamedItem("name").getNodeValue(), validOptions);
        }
    }

    /**
     * Parses the command line. Sets the session type first, then checks every option and the
     * option pairs of the command, then fills OPatchOMSEnv.
     *
     * @throws ExitOPatchautoException carrying the syntax or argument error when the rules are broken
     */
    public void parse(String[] args) throws ExitOPatchautoException
    {
        String command = "help";
        if(args.length > 0 && !args[0].equalsIgnoreCase("help") && !args[0].equalsIgnoreCase("-help"))
        {
            command = null;
            for(String name : commandOptions.keySet())
            {
                if(name.equalsIgnoreCase(args[0]))
                {
                    command = name;
                }
            }
            if(command == null)
            {
                throw syntaxError(OMSResID.S_SYNTAX_ERROR, "\"" + args[0] + "\" is not a command of "
                                  + OPatchOMSEnv.getPatcher() + ".");
            }
        }
        // every check reads the session type
        OPatchOMSEnv.setSessionType(command);

        List<String> given = new ArrayList<String>();
        for(int i = 1; i < args.length; i++)
        {
            String arg = args[i];
            if(!arg.startsWith("-"))
            {
                if(patchLocation == null && isPatchLocationCommand(command))
                {
                    patchLocation = arg;
                    continue;
                }
                if(command.equals("help"))
                {
                    continue;
                }
                throw syntaxError(OMSResID.S_SYNTAX_ERROR, "\"" + arg + "\" is not valid for the command \""
                                  + command + "\".");
            }
            if(!isValidOption(arg))
            {
                throw syntaxError(OMSResID.S_SYNTAX_ERROR, "The option \"" + arg + "\" is not valid for the command \""
                                  + command + "\".");
            }
            String value = "";
            if(isValueOption(arg))
            {
                if(i + 1 >= args.length || args[i + 1].startsWith("-"))
                {
                    throw syntaxError(OMSResID.S_ARGUMENT_ERROR, "The option \"" + arg + "\" needs a value.");
                }
                value = args[++i];
            }
            given.add(arg);
            options.put(arg.toLowerCase(), value);
        }

        if(command.equals("help"))
        {
            return;
        }
        String[] opts = given.toArray(new String[given.size()]);
        if(containsMutuallyExclusiveOptions(opts))
        {
            throw syntaxError(OMSResID.S_ARGUMENT_ERROR, "The command \"" + command
                              + "\" is given mutually exclusive options.");
        }
        if(!containsCombinationOptions(opts))
        {
            throw syntaxError(OMSResID.S_ARGUMENT_ERROR, "The command \"" + command
                              + "\" is given an option without the options it needs together with it.");
        }
        fillEnvironment();
    }

    /**
     * True when the command asked for its help text (or is the help command).
     */
    public boolean isHelpRequested()
    {
        return OPatchOMSEnv.getSessionType().equals("help") || hasOption("-help");
    }

    public boolean hasOption(String option)
    {
        return options.containsKey(option.toLowerCase());
    }

    /**
     * Returns the value given with the option, null when the option was not given.
     */
    public String getOptionValue(String option)
    {
        return options.get(option.toLowerCase());
    }

    /**
     * Returns the patch location given with -ph or as the argument of the command, null when none.
     */
    public String getPatchLocation()
    {
        return patchLocation;
    }

    /**
     * Returns the commands of CmdLineOptions.xml with their valid options.
     */
    public LinkedHashMap<String, List<String>> getCommandOptions()
    {
        return commandOptions;
    }

    private void fillEnvironment()
    {
        if(hasOption("-ph"))
        {
            patchLocation = getOptionValue("-ph");
        }
        if(patchLocation != null)
        {
            patchLocation = new File(patchLocation).getAbsolutePath();
            OPatchOMSEnv.setPatchloc(patchLocation);
            OPatchOMSEnv.setPatchTopLocation(patchLocation);
        }
        if(hasOption("-oh"))
        {
            OPatchOMSEnv.setOracleHome(new File(getOptionValue("-oh")).getAbsolutePath());
        }
        if(hasOption("-invPtrLoc"))
        {
            OPatchOMSEnv.setInvPtrLoc(new File(getOptionValue("-invPtrLoc")).getAbsolutePath());
        }
        if(hasOption("-jdk"))
        {
            OPatchOMSEnv.setJdkLoc(getOptionValue("-jdk"));
        }
        if(hasOption("-property_file"))
        {
            OPatchOMSEnv.setPropertyFile(new File(getOptionValue("-property_file")).getAbsolutePath());
        }
        if(hasOption("-id"))
        {
            OPatchOMSEnv.setUserSuppliedPatchIDs(getOptionValue("-id").split(","));
        }
        if(hasOption("-edition"))
        {
            OPatchOMSEnv.setPatchingEditionName(getOptionValue("-edition"));
        }
        if(hasOption("-config_file"))
        {
            OPatchOMSEnv.setConfigFile(new File(getOptionValue("-config_file")).getAbsolutePath());
        }
        if(hasOption("-phBaseFile"))
        {
            OPatchOMSEnv.setPhBaseFile(new File(getOptionValue("-phBaseFile")).getAbsolutePath());
        }
        if(hasOption("-phBaseDir"))
        {
            OPatchOMSEnv.setPhBaseDir(new File(getOptionValue("-phBaseDir")).getAbsolutePath());
        }
        OPatchOMSEnv.setSilent(hasOption("-silent"));
        OPatchOMSEnv.setReport(hasOption("-analyze"));
        OPatchOMSEnv.setBitOnly(hasOption("-bitonly"));
        OPatchOMSEnv.setStandBy(hasOption("-standby"));
        OPatchOMSEnv.setNZDTMode(hasOption("-nzdt"));
        OPatchOMSEnv.setDowntimeMode(hasOption("-downtime"));
        OPatchOMSEnv.setCreateEdition(hasOption("-create_edition"));
        OPatchOMSEnv.setSkipStartOms(hasOption("-skip_start_oms"));
        OPatchOMSEnv.setStopOMS(hasOption("-stop_oms"));
        OPatchOMSEnv.setSkipAutoPatchAddOMS(hasOption("-skip_auto_patch_add_oms"));
        OPatchOMSEnv.setDeployOnly(hasOption("-deploy_only"));
        OPatchOMSEnv.setPreDeployOnly(hasOption("-pre_deploy_only"));
        OPatchOMSEnv.setPostDeployOnly(hasOption("-post_deploy_only"));
    }

    /**
     * True when the option is followed by a value.
     */
    public static boolean isValueOption(String option)
    {
        for(String valueOption : VALUE_OPTIONS)
        {
            if(valueOption.equalsIgnoreCase(option))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean isPatchLocationCommand(String command)
    {
        for(String name : PATCH_LOCATION_COMMANDS)
        {
            if(name.equals(command))
            {
                return true;
            }
        }
        return false;
    }

    private static ExitOPatchautoException syntaxError(String resID, String detail)
    {
        OLogger.debug(new StringBuffer("CmdLineParser::parse() ").append(detail));
        ExitOPatchautoException e = new ExitOPatchautoException(CMD_LINE_ERROR_EXIT_CODE,
                                                                OLogger.getString(resID, new Object[] { detail }));
        e.setOPatchResID(resID);
        return e;
    }
}
