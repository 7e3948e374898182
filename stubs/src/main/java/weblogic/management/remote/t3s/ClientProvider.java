// Stand-in for WebLogic's JMX client provider of the t3s protocol (provider package weblogic.management.remote):
// a service:jmx:t3s://<host>:<port>/jndi/<name> URL is served by the JDK's RMI connector of the stand-in admin
// server (weblogic.Server) at rmi://<host>:<port>/<name>; the JNDI credentials (java.naming.security.principal
// and .credentials) become the JMX connector's credentials.
package weblogic.management.remote.t3s;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class ClientProvider implements JMXConnectorProvider
{
    public JMXConnector newJMXConnector(JMXServiceURL url, Map<String, ?> environment) throws IOException
    {
        String path = url.getURLPath();
        if (!path.startsWith("/jndi/"))
        {
            throw new MalformedURLException("Not a JNDI name: " + url);
        }
        JMXServiceURL rmi = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + url.getHost() + ":" + url.getPort()
                + path.substring("/jndi".length()));
        Map<String, Object> env = new HashMap<String, Object>();
        if (environment != null)
        {
            env.putAll(environment);
        }
        env.remove(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES);
        Object user = env.remove(Context.SECURITY_PRINCIPAL);
        Object password = env.remove(Context.SECURITY_CREDENTIALS);
        if (user != null)
        {
            String pw = password instanceof char[] ? new String((char[]) password) : (password == null ? "" : password.toString());
            env.put(JMXConnector.CREDENTIALS, new String[] { user.toString(), pw });
        }
        return JMXConnectorFactory.newJMXConnector(rmi, env);
    }
}
