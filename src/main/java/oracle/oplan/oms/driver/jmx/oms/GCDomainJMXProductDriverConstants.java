/*
 * Gathers the string constants for the GCDomain JMX driver. They cover JMX object names and the
 * credential-store operation with its arguments, WebLogic domain-runtime and JNDI settings,
 * user-facing messages, inventory and system-property keys, a repository SQL query, and the
 * plug-in type and subtypes that NGOUIInventoryUtil matches feature sets against.
 */
package oracle.oplan.oms.driver.jmx.oms;

/**
 * List all the constants which are needed by GCDomainJMXProductDriver
 */

public class GCDomainJMXProductDriverConstants {
    
    public static final String emgcObjectName = "com.bea:Name=emgc,Type=AppDeployment";
 
    public static final String repositoryObjectName = "com.oracle.jps:type=JpsCredentialStore";
    /**
     * The Name=* patterns match every AppDeployment or Server MBean in a JMX query, while
     * emgcObjectName names exactly one AppDeployment.
     */
    public static final String appDeploymentObjectName = "com.bea:Name=*,Type=AppDeployment";
    public static final String serverObjectName = "com.bea:Name=*,Type=Server";
    
    public static final String credOperationName = "getGenericCredential";
    public static final String credOperationArg1 = "EM";
    public static final String credOperationArg2 = "REPOS_DETAILS";

  /**
   * Concatenated, jndiroot and domainruntime give the path
   * /jndi/weblogic.management.mbeanservers.domainruntime.
   */
  public static final String domainruntime ="weblogic.management.mbeanservers.domainruntime";
  public static final String jndiroot="/jndi/";
  public static final String jmx_provider_package="weblogic.management.remote"; 

  public static final String S_NO_OMS_FOUND="No OMS found to be deployed in the Domain. "+
          "Please make sure you specified a correct GCDomain with emgc and empbs deployed on it and run the program again.\n";
  public static final String S_FAILED_TO_GET_APP_INFO="Failed to fetch J2EEApplication list for server ";
  public static final String S_FAILED_TO_BUILD_GRAPH="Failed to construct configuration graph for GCDomain due to ";
  public static final String S_FAILED_TO_DISCONNECT="Failed to cloase connection to GCDomain JMX Resource.\n";
  public static final String S_INV_PTR_LOC="oracle.installer.invPtrLoc";
  public static final String S_ORA_INST_LOC="oraInst.loc";
  public static final String S_CONTENT_TYPE_PROPERTY = "ContentType";
  public static final String S_OMS_PLUGIN = "OMS Plugin";
  /**
   * Returns one row for each EM_MTM_EM_INFO entry whose application_type is 'pbs', with
   * domain_name aliased to value, followed by server_name, host_name and status.
   */
  public static final String S_QUERY_ALL_OMS_INSTANCE = "select domain_name as value, server_name, host_name, status from EM_MTM_EM_INFO where application_type='pbs'";
  public static final String COMMAND_SPACE=" ";
  /**
   * The leading slash makes this an absolute resource path, resolved from the classpath root and
   * not relative to this package.
   */
  public static final String PERL_FILE_RESOURCE = "/oracle/oplan/oms/driver/jmx/oms/getReposConnect.pl";
  public static final String STANDBY_CHECK="OPatchAuto.OMS_STAND_BY";
  public static final String SYSTEM_PROPERTY_OMS_USER="OPatchAuto.OMS_USER";
  public static final String SYSTEM_BITONLY_CHECK="OPatchAuto.OMS_BIT_ONLY";
  public static final String OMS_TOP_COMPONENT_NAME="oracle.sysman.top.oms";
  
  public static final String PS3VERSION = "12.1.0.4.0";

  /**
   * NGOUIInventoryUtil keeps a feature set only when its type equals PLUGIN_TYPE and its subtype
   * equals PLUGIN_SUB_TYPE, PLUGIN_SUB_TYPE_AGENT or PLUGIN_SUB_TYPE_DISCOVERY. All of these
   * comparisons are exact and case-sensitive.
   */
  public static final String PLUGIN_TYPE="EM Plug-in";
  public static final String PLUGIN_SUB_TYPE="oms";  
  
  public static final String PLUGIN_SUB_TYPE_AGENT="agent";
  public static final String PLUGIN_SUB_TYPE_DISCOVERY="discovery";
  
  public static final String CORE_FEATURESET_NAME="em_oms";
  
  public static final String OMS_SYMBOL="oracle.sysman.top.oms.symbol";  
  public static final String PLUGIN_SYMBOL="em.plugin.common.symbol";    
}
