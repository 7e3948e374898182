// Stand-in for the OPlan SDK's VariableResolver: replaces %NAME% references to the properties of a command
// context (e.g. the run-as user %ORACLE_HOME_OWNER%) by their values.
package oracle.oplan.sdk.oplan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.oplan.sdk.cmdtranslator.CommandContext;

public class VariableResolver
{
    private final static Pattern VARIABLE = Pattern.compile("%([A-Za-z0-9_]+)%");

    /**
     * Replaces every %NAME% whose NAME is a property of the context; other text is kept as it is.
     */
    public static String replaceContextProperties(String text, CommandContext context)
    {
        if (text == null)
        {
            return null;
        }
        Matcher m = VARIABLE.matcher(text);
        StringBuffer buff = new StringBuffer();
        while (m.find())
        {
            String value = context.getProperties().getProperty(m.group(1));
            m.appendReplacement(buff, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(buff);
        return buff.toString();
    }
}
