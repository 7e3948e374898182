package oracle.opatchauto.oms.cmdlineparser;

import java.util.ArrayList;

/*
 * This class stores info which controls the invocation of command line of OMSPatcher.
 * (Mainly store below options:
 *  ==============================================================================================================
 *  1. list of valid options.
 *  2. list of combination of options. (If an option is mentioned from a complined options list, mandatorily all
 *     other options from the list should be mentioned in the command line.)
 *  3. list of mutually exclusive options. (In the cmd line if an option is mentioned from one list, mandatorily
 *     no other option from the list can be present in the cmd line.)
 *  4. predicate which takes command line parameters as arguments and checks if options are present in the options list
 *     (valid options, combination of options and mutually exclusive options) and returns the result of
 *     the corresponding rule check.
 * ==============================================================================================================
 */
class SessionOptionsInfo
{
    private ArrayList validOptions = null;
    private ArrayList mutuallyExclusiveOptions = null;
    private ArrayList combinationOptions = null;

    /**
     *  This constructor initializes all lists of options from the
     *  array of List object.
     *
     * @param optionsList valid, mutually exclusive and combination options, in that order
     */
    public SessionOptionsInfo(ArrayList optionsList[])
    {
        // optionsList needs at least three entries: valid options, mutually exclusive groups,
        // combination groups. A shorter array throws ArrayIndexOutOfBoundsException. The lists are
        // kept by reference, not copied.
        validOptions = optionsList[0];
        mutuallyExclusiveOptions = optionsList[1];
        combinationOptions = optionsList[2];
    }

    /*
     * This method takes an option as argument and returns true if it is a valid option (from the list).
     */
    protected boolean isValidOption(String opt)
    {
        // Matching ignores case, so "-Foo" matches "-foo". Every entry must be a String.
        for (int i=0; i<validOptions.size();i++)
        {
            String availableOpt = (String)validOptions.get(i);
            if (availableOpt.equalsIgnoreCase(opt))
                return true;
        }
        return false;
    }

    /*
     * This method takes an array of options and returns true if all options of any
     * mutually exclusive group are present in it.
     */
    protected boolean containsMutuallyExclusiveOptions(String opt[])
    {
        for (int i=0;i<mutuallyExclusiveOptions.size();i++)
        {
            // Each group must be a String[]. The break counts a group member once even if the
            // command line repeats it. For example, group {a,b} with opt {a,A} gives foundOpts 1,
            // which is no match. An empty group gives 0 == 0 and always matches.
            String optsPair[] = (String[])mutuallyExclusiveOptions.get(i);
            int foundOpts = 0;
            for (int j=0; j<optsPair.length; j++)
            {
                for (int k=0; k<opt.length;k++)
                {
                    if (optsPair[j].equalsIgnoreCase(opt[k]))
                        {
                            foundOpts++;
                            break;
                        }
                }
            }
            if (foundOpts == optsPair.length)
                return true;
        }
        return false;
    }

    /*
     * This method takes the options as argument and returns true if the options combination follows below rule:
     * if an option of a combination is present, mandatorily all the options of that combination should be
     * there in the cmd line.
     */
    protected boolean containsCombinationOptions(String opt[])
    {
        for (int i=0;i<combinationOptions.size();i++)
        {
            String optsPair[] = (String[])combinationOptions.get(i);
            int foundOpts = 0;

            for (int j=0; j<optsPair.length; j++)
            {
                for (int k=0; k<opt.length;k++)
                {
                    if (optsPair[j].equalsIgnoreCase(opt[k]))
                        {
                            foundOpts++;
                            break;
                        }
                }
            }
            // The check fails only on partial presence: none or all of a group is accepted. For
            // example, group {x,y,z} with opt {x} gives foundOpts 1 and returns false.
            if (foundOpts >0 && foundOpts < optsPair.length)
                return false;
        }
        return true;
    }
}
