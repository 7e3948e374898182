// Stand-in for OPatch's oracle.opatchauto.core.utilities.SecurePrompter: prompts on the terminal and reads one
// answer, echoed only when visible; without a terminal the answer is read from standard input. An empty
// answer gives the default (none: an empty answer); the end of input is an IOError, as with the JDK's Console.
package oracle.opatchauto.core.utilities;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.EOFException;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;

public class SecurePrompter
{
    public static char[] readResponse(String prompt, String defaultValue, boolean visible) throws IOException
    {
        StringBuffer text = new StringBuffer(prompt == null ? "" : prompt);
        if (defaultValue != null && !defaultValue.equals(""))
        {
            text.append(" [").append(defaultValue).append("]");
        }
        text.append(": ");

        char[] answer;
        Console console = System.console();
        if (console != null)
        {
            answer = visible ? toChars(console.readLine("%s", text)) : console.readPassword("%s", text);
        }
        else
        {
            System.out.print(text);
            System.out.flush();
            answer = toChars(readLine(System.in));
        }
        if (answer == null)
        {
            // end of input: no answer will ever come (as the JDK's Console reports it)
            throw new IOError(new EOFException("End of input while reading the answer to: " + prompt));
        }
        if (answer.length == 0 && defaultValue != null)
        {
            return defaultValue.toCharArray();
        }
        return answer;
    }

    private static char[] toChars(String s)
    {
        return s == null ? null : s.toCharArray();
    }

    /** Reads one line byte by byte, so that nothing past it is taken from the stream; null at its end. */
    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n')
        {
            if (b != '\r')
            {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0)
        {
            return null;
        }
        return line.toString("UTF-8");
    }
}
