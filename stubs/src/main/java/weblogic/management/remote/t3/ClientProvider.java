// Stand-in for WebLogic's JMX client provider of the t3 protocol: served like t3s by the stand-in admin server.
package weblogic.management.remote.t3;

public class ClientProvider extends weblogic.management.remote.t3s.ClientProvider
{
}
