/*
 * Runs OMS patch operations for SDK callers through one shared session instance. Each public entry
 * point checks the context, creates a tracked activity and, for apply operations, a master log
 * file. It then runs the matching internal method on the caller's thread or hands it to a
 * one-thread executor through AsyncSDKCall, and returns the activity at once. Apply-deploy and
 * apply-prerequisite calls both reach runApplyOperation, which commits an activity status around
 * each step. Those steps set up the environment, read the system instance, lock the inventory,
 * unzip and validate patches, build system and one-off patch lists, and deploy or analyze.
 * Rollback, resume and rollback-prerequisite internals throw an unsupported-operation exception.
 */
package oracle.opatchauto.oms.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import model.SystemInstance;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OMSZipUtilities;
import oracle.opatchauto.oms.OPatchAuto;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.SingleOMSMultiPatchDeploy;
import oracle.opatchauto.oms.invoperation.OMSInventorySession;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.omsactivities.OMSActivityDefinition;
import oracle.opatchauto.oms.omsactivities.OMSPatchingActivityManager;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchsdk.OPatchPatchFactory;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.InvalidPatchPackageException;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.PatchVariant;
import oracle.opatchauto.oms.sdk.omspatchexceptions.AnalyzeException;
import oracle.opatchauto.oms.sdk.omspatchexceptions.DeployException;
import oracle.opatchauto.oms.sdk.omspatchexceptions.OMSPatchUnzipException;
import oracle.opatchauto.oms.sdk.omspatchexceptions.OMSPatchingSessionException;
import oracle.opatchauto.oms.sdk.omspatchexceptions.UnSupportedPatchOperationException;
import oracle.opatchauto.oms.sdk.omspatchexceptions.ValidatePatchesException;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;
import oracle.oplan.oms.driver.jmx.oms.GCDomainRepositoryDownException;
import oracle.oplan.oms.driver.jmx.oms.OUIInitException;
import oracle.oplan.oms.driver.jmx.oms.PlatformHomeException;
import oracle.osysmodel.patchsdk.PatchPackageException;

/**
 * 
 * Patching Session related to OMS Targets. The session is responsible for following roles:
 * Perform the requested patching operation on the provided patches.
 * Persist the details about the requested operation and its progress
 * 
 */
public class OMSPatchingSession implements PatchingSession {

	// One & only one singleton session instance
	private static OMSPatchingSession uniqueSessionInstance = new OMSPatchingSession();
	
	static{
		// set this mode to run as SDK flow of the code, in absence of the following call
		// the system will run as normal interactive mode.
		OLogger.setOPatchCmdLineMode(false);
	}
	
	/**
	 * Returns the instance created when the class loads. The constructor is private, so every
	 * caller shares this object and its monitor, and every synchronized method below locks on it.
	 */
	protected static OMSPatchingSession getInstance() {
		return OMSPatchingSession.uniqueSessionInstance;
	}
	
	/**
	 * Private constructor
	 */
	private OMSPatchingSession()  {
	}

	/* (non-Javadoc)
     * @see PatchingSession#getContext()
     */
    public PatchingContext getContext()
    {
    	// Builds a new context on each call, so callers never share parameters or patch lists
    	// through it.
    	return new OMSPatchingContext();
    }
    
    /**
     * The ID comes from the OMS session type, and the activity records the home path, the analyze
     * flag and the signature. Any exception passes out to the entry point, which wraps it in a
     * PatchingSessionException.
     */
    private PatchingActivity generateEmptyActivity(String oracleHomePath, boolean analyze, ActivitySignature signature) throws Exception
    {
    	// Generate an activity ID
		ActivityID aID = ActivityIDGenerator.generatedActivityID(PatchingSessionType.OMS_PATCHING);

		// Get empty activity
		return OMSPatchingActivity.getOMSActivity(aID, oracleHomePath, analyze, signature);
    }
    
    /**
     * Every step status change in runApplyOperation goes through here, with the log file passed as
     * a one-element array.
     */
    private void updateAndCommitActivity(OMSActivity oa, ActivityStatus status, String activityLogFile, String activityErrorMsg){
		// Any exception from the activity manager is discarded, so a failed status commit does not
		// stop the patching step that asked for it.
		try {
			OMSPatchingActivityManager.updateAndCommitActivity(oa, status, new String[]{activityLogFile}, activityErrorMsg);
		} catch (Exception e) {
		}
    }
    
    /**
	 * Methods makes following initial validations to avoid unwanted actions.
	 * 1. Valid PatchingContext object
	 * 2. Valid SYSMAN password (length & null)
	 * 3. Valid platformHomes (null or empty)
	 * 
	 * @param pc {@link PatchingContext}
	 * @throws PatchingSessionException
	 */
	private void doInitialValidation(PatchingContext pc) throws PatchingSessionException
	{
		// The null check runs first so the getParameter calls below cannot throw
		// NullPointerException. A null context gets the base exception type, while missing
		// parameters get the OMS subclass.
		if(pc == null){
			throw new PatchingSessionException("Input PatchingContext is <null>. Please provide a valid " +
					"context.");
		}
		
		// trim() makes a whitespace-only value such as "   " count as empty, the same as null.
		String oracleHomePath = pc.getParameter(OMSPatchingOperationalParameters.ORACLE_HOME_PATH);
		String sysmanPassword = pc.getParameter(OMSPatchingOperationalParameters.OMS_REPOSITORY_SYSMAN_PASSWORD);
		if(oracleHomePath == null || oracleHomePath.trim().equals("")){
			throw new OMSPatchingSessionException("PatchingContext has <null> or empty platform home." +
					" Please provide proper reference ORACLE_HOME.");
		}
		if(sysmanPassword == null || sysmanPassword.trim().equals("")){
			throw new OMSPatchingSessionException("PatchingContext has <null> or empty OMS repository SYSMAN password." +
					" Please provide proper password to access repository.");
		}
	}
	
	/**
	 * Initiates log file name. 
	 * 
	 * @param platformHome
	 * @param keyword
	 * @return <code>String</code>
	 * @throws Exception
	 */
	private String initiateMasterLogFile(String platformHome, ActivitySignature keyword) throws Exception
	{
		try {
			// The timestamp and the signature text, such as the APPLY_DEPLOY name, are passed to
			// initLogFile, which builds the file path under the platform home.
			String timeStamp		= OLogger.getFormatTimeStamp();
			String logFile			= OMSPatchUtilities.initLogFile(platformHome, timeStamp, keyword.toString(), true);
			// These two calls set static environment state, so later OLogger output is written to
			// this file until it is closed. The callers hold the session monitor while they set
			// it.
			OPatchOMSEnv.setLogFileLocationSpecified(true);
			OPatchOMSEnv.setSpecifiedLogFileLocation(logFile);
			return logFile;
		} catch (Exception e) {
			// The exception is rethrown unchanged, and each caller wraps it in an
			// OMSPatchingSessionException.
			throw e;
		}
	}
	
	/**
	 * Returns true if the <code>PatchingContext</code> object
	 * has <code>Boolean.TRUE</code> value for param key {@link OMSPatchingOperationalParameters#OMS_ASYNC},
	 * else it returns false.
	 * 
	 * @param pc <code>PatchingContext</code>
	 * 
	 * @return <code>boolean</code>
	 */
	private boolean isASyncOperation(PatchingContext pc)
	{
		// A null context counts as synchronous rather than an error, because this method is also
		// called from runApplyOperation.
		if(pc == null){
			return false;
		}
		
		try
    	{
			String aSyncBool  = pc.getParameter(OMSPatchingOperationalParameters.OMS_ASYNC);
    		// The Boolean(String) constructor gives true only for "true" in any letter case. A
    		// null value, "yes" or "1" all give false, so a missing flag means synchronous mode.
    		return new Boolean(aSyncBool);
    	}
    	catch(Exception e){
    		// If reading the parameter fails, the call falls back to synchronous mode.
    		return false;
    	}
	}
	
	/* (non-Javadoc)
     * @see PatchingSession#applyAndDeployPatches(PatchingContext)
     */
    public synchronized PatchingActivity applyAndDeployPatches(PatchingContext pc) throws PatchingSessionException
    {	
    	// Do initial validation
    	try {
			// Validation runs before any log file or activity exists, so a bad context leaves
			// nothing behind.
			doInitialValidation(pc);
		} catch (PatchingSessionException e) {
			throw e;
		}

		String oracleHomePath = pc.getParameter(OMSPatchingOperationalParameters.ORACLE_HOME_PATH);
		String logFileLocation = "";
		try {
			// The log file is created before the activity, so a failure to create the activity is
			// already logged in it.
			logFileLocation = initiateMasterLogFile(oracleHomePath, ActivitySignature.APPLY_DEPLOY);
		} catch (Exception e) {
			// The wrapper keeps the original stack trace, so the caller sees where the log setup
			// failed and not this line.
			PatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		
		OLogger.justlog(OLogger.INFO, "Master log file \"" + logFileLocation + "\" created.");
		
		 // Get the equivalent PatchingActivity object to sent out to the caller
		PatchingActivity pActivity = null;
		try {
			pActivity = generateEmptyActivity(oracleHomePath, false, ActivitySignature.APPLY_DEPLOY);
		} catch (Exception e) {
			OLogger.justlog(OLogger.INFO, "Failed to create patching activity for tracking purpose to caller.");
			PatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		
		// The identifier is only logged when the concrete type is known. runApplyOperation later
		// casts to this type without checking.
		if(pActivity instanceof OMSPatchingActivity){
			OMSPatchingActivity opa = (OMSPatchingActivity)pActivity;
			OLogger.justlog(OLogger.INFO, "Empty patching activity created with identifier \"" + opa.getActivityID().getActivityIdentifier() + "\".");
		}
		
		// In async mode the caller thread closes the log file before handing off.
		// runApplyOperation reopens the same path with reInitLogFile on the worker thread.
		if(isASyncOperation(pc)){
			try
			{
				OLogger.justlog(OLogger.INFO, "Caller initiated this call in ASYNC mode.");
				OMSPatchUtilities.closeLogFile();
				// This executor has one thread and gets one task. Calling shutdown right after
				// execute lets that task run to completion, accepts no further tasks, and lets the
				// thread end afterwards.
				ExecutorService executor = Executors.newFixedThreadPool(1);
				// The worker calls applyAndDeployPatchesInternal, which is synchronized on this
				// session. It therefore blocks until this method returns and releases the monitor.
				Runnable worker = new AsyncSDKCall(CallEnumerator.APPLY_DEPLOY, pc, this, pActivity, logFileLocation);
				executor.execute(worker);
				executor.shutdown();
			}
			catch(Throwable t){
			  PatchingSessionException re = new OMSPatchingSessionException(t.getMessage());
              re.setStackTrace(t.getStackTrace());
              throw re;
			}
		}	
		else
		{
			try {
				OLogger.justlog(OLogger.INFO, "Caller initiated this call in SYNC mode. Call would be blocked till completion.");
				// In sync mode the caller blocks through every step, and any
				// PatchingSessionException passes straight out to it.
				applyAndDeployPatchesInternal(pc, pActivity, logFileLocation);
			}
			finally{
				// The finally closes the log even when the internal call throws, so the log file
				// is not left open for the next call.
				OMSPatchUtilities.closeLogFile();
			}
		}
		// In async mode the activity is returned before any patching step has run. It carries the
		// activity ID that the worker's status commits are recorded under.
		return pActivity;
    }
    
	/* (non-Javadoc)
     * @see PatchingSession#applyAndDeployPatches(PatchingContext)
     */
	protected synchronized void applyAndDeployPatchesInternal(PatchingContext pc, PatchingActivity pActivity, String logFileLocation) throws PatchingSessionException
	{            
		try 
        {
			// Passing analyze=false makes runApplyOperation set the APPLY_DEPLOY signature and
			// throw DeployException if deployment fails.
			runApplyOperation(pc, pActivity, logFileLocation, false);
		} 
        catch (PatchingSessionException e) {
        	throw e;
		}
	}

	/* (non-Javadoc)
     * @see PatchingSession#rollbackAndUndeployPatches(PatchingContext)
     */
	public synchronized PatchingActivity rollbackAndUndeployPatches(PatchingContext pc) throws PatchingSessionException 
	{
		// Do initial validation
		doInitialValidation(pc);
		// Unlike the apply entry points, this one creates no master log file.
		String oracleHomePath = pc.getParameter(OMSPatchingOperationalParameters.ORACLE_HOME_PATH);
		
		 // Get the equivalent PatchingActivity object to sent out to the caller
		PatchingActivity pActivity = null;
		try {
			// The activity is created and returned even though the internal operation always
			// throws unsupported.
			pActivity = generateEmptyActivity(oracleHomePath, false, ActivitySignature.ROLLBACK_UNDEPLOY);
		} catch (Exception e) {
			PatchingSessionException re = new PatchingSessionException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		
		// In async mode the unsupported exception is raised on the worker thread. AsyncSDKCall
		// catches it there, so the caller only receives the activity.
		if(isASyncOperation(pc)){
			try
        	{
				ExecutorService executor = Executors.newFixedThreadPool(1);
				Runnable worker = new AsyncSDKCall(CallEnumerator.ROLLBACK_UNDEPLOY, pc, this, pActivity);
				executor.execute(worker);
				executor.shutdown();
        	}
        	catch(Throwable e){
        	}
        }
        else 
        {
        	// In sync mode this throws UnSupportedPatchOperationException straight to the caller.
        	rollbackAndUndeployPatchesInternal(pc, pActivity);
        }
		return pActivity;
	}
	
	/* (non-Javadoc)
     * @see PatchingSession#rollbackAndUndeployPatches(PatchingContext)
     */
	protected synchronized void rollbackAndUndeployPatchesInternal(PatchingContext pc, PatchingActivity pActivity) throws PatchingSessionException 
	{
		// No rollback logic exists here, so every call fails with this exception.
		throw new UnSupportedPatchOperationException("The operation rollbackAndUndeployPatches() is not supported by the OMS Patch SDK.");
	}    
	
	/* (non-Javadoc)
     * @see PatchingSession#resumeOnFailure(PatchingContext)
     */
	public synchronized PatchingActivity resumeOnFailure(PatchingContext pc) throws PatchingSessionException 
	{
		// Do initial validation
		doInitialValidation(pc);
		// The path is read after validation, so it is known to be non-empty when the activity is
		// built.
		String oracleHomePath = pc.getParameter(OMSPatchingOperationalParameters.ORACLE_HOME_PATH);
		
		 // Get the equivalent PatchingActivity object to sent out to the caller
		PatchingActivity pActivity = null;
		try {
			// This follows the same shape as rollback. An activity is created, and the internal
			// method rejects the operation.
			pActivity = generateEmptyActivity(oracleHomePath, false, ActivitySignature.RESUME_ON_FAILURE);
		} catch (Exception e) {
			PatchingSessionException re = new PatchingSessionException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		
		if(isASyncOperation(pc)){
			try
        	{
				ExecutorService executor = Executors.newFixedThreadPool(1);
				Runnable worker = new AsyncSDKCall(CallEnumerator.RESUME_ON_FAILURE, pc, this, pActivity);
				executor.execute(worker);
				executor.shutdown();
           	}
        	catch(Throwable e){
        	}
        }
        else 
        {
        	// In sync mode this throws UnSupportedPatchOperationException straight to the caller.
        	resumeOnFailureInternal(pc, pActivity);
        }
		return pActivity;
	}
	
	
	/* (non-Javadoc)
     * @see PatchingSession#resumeOnFailure(PatchingContext)
     */
	protected synchronized void resumeOnFailureInternal(PatchingContext pc, PatchingActivity pActivity) throws PatchingSessionException 
	{
		// Resume is not implemented for OMS, so every call ends in this exception, on the caller's
		// thread or on the worker thread.
		throw new UnSupportedPatchOperationException("The operation resumeOnFailure() is not supported by the OMS Patch SDK.");
	}

	/* (non-Javadoc)
     * @see PatchingSession#runApplyDeployPrerequisites(PatchingContext)
     */
    public synchronized PatchingActivity runApplyDeployPrerequisites(PatchingContext pc) throws PatchingSessionException
    {
    	// Do initial validation
    	try {
			// The prerequisite run needs the same context checks as deploy, because it goes
			// through the same steps up to the deploy call.
			doInitialValidation(pc);
		} catch (PatchingSessionException e) {
			throw e;
		}

		String oracleHomePath = pc.getParameter(OMSPatchingOperationalParameters.ORACLE_HOME_PATH);
		String logFileLocation = "";
		try {
			// The log name uses the APPLY_BINARY_PREREQ signature, so prerequisite logs can be
			// told apart from deploy logs by name.
			logFileLocation = initiateMasterLogFile(oracleHomePath, ActivitySignature.APPLY_BINARY_PREREQ);
		} catch (Exception e) {
			PatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		
		OLogger.justlog(OLogger.INFO, "Master log file \"" + logFileLocation + "\" created.");
		
		// Get the equivalent PatchingActivity object to sent out to the caller
		PatchingActivity pActivity = null;
		try {
			// The analyze flag is true here, unlike in applyAndDeployPatches. That flag is the
			// only difference in how the shared runApplyOperation runs.
			pActivity = generateEmptyActivity(oracleHomePath, true, ActivitySignature.APPLY_BINARY_PREREQ);
		} catch (Exception e) {
			OLogger.justlog(OLogger.INFO, "Failed to create patching activity for tracking purpose to caller.");
			PatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}

		if(pActivity instanceof OMSPatchingActivity){
			OMSPatchingActivity opa = (OMSPatchingActivity)pActivity;
			OLogger.justlog(OLogger.INFO, "Empty patching activity created with identifier \"" + opa.getActivityID().getActivityIdentifier() + "\".");
		}

		// The async handling matches applyAndDeployPatches: the log is closed here, the worker
		// reopens it, and the worker waits for this method to release the session monitor.
		if(isASyncOperation(pc)){
			try
        	{
				OLogger.justlog(OLogger.INFO, "Caller initiated this call in ASYNC mode.");
				OMSPatchUtilities.closeLogFile();
				ExecutorService executor = Executors.newFixedThreadPool(1);
				Runnable worker = new AsyncSDKCall(CallEnumerator.APPLY_PREREQ, pc, this, pActivity, logFileLocation);
				executor.execute(worker);
				executor.shutdown();
           	}
           	catch(Throwable t){
           	  // Only failures in creating or submitting the task reach this wrapper.
           	  PatchingSessionException re = new OMSPatchingSessionException(t.getMessage());
              re.setStackTrace(t.getStackTrace());
              throw re;
           	}
        }
        else 
        {
        	try 
        	{
				OLogger.justlog(OLogger.INFO, "Caller initiated this call in SYNC mode. Call would be blocked till completion.");
        		// In sync mode the caller blocks until analysis finishes and gets AnalyzeException
        		// if the deploy call fails.
        		runApplyDeployPrerequisitesInternal(pc, pActivity, logFileLocation);	
			}
			finally
			{
				// The log is closed even after a failure, matching the deploy path.
				OMSPatchUtilities.closeLogFile();
			}
        }
		return pActivity;
    }
    
	protected synchronized void runApplyDeployPrerequisitesInternal(PatchingContext pc, PatchingActivity pActivity, String logFileLocation) throws PatchingSessionException
    {
        // analyze=true makes the deploy call below run as a prerequisite analysis, and its
        // failures are reported as AnalyzeException.
        runApplyOperation(pc, pActivity, logFileLocation, true);
    }
    
    /**
     * Shared body of apply and prerequisite runs. Each step commits IN_PROGRESS, then
     * COMPLETED_WITH_SUCCESS, or COMPLETED_WITH_FAILURE followed by an exception carrying the
     * activity ID. Unzip and validation problems are collected across all patches before failing,
     * so the caller sees every bad patch at once. The outer finally closes the log file on every
     * exit path.
     */
    protected synchronized void runApplyOperation(PatchingContext pc, PatchingActivity pActivity, String logFileLocation, boolean analyze) throws PatchingSessionException
    {
    	try {
			boolean bitOnly = false;
			boolean ignoreAutomation = false;
			OMSInventorySession omsInvSession = null;
			SystemInstance si = null;
			// Empty arrays rather than null are the defaults, so later code can read lengths
			// without null checks.
			SystemPatch[] sp = new SystemPatch[0];
			SubPatch[] oneoffs = new SubPatch[0];
			
			String oracleHomePath = pc.getParameter(OMSPatchingOperationalParameters.ORACLE_HOME_PATH);
			String sysmanPassword = pc.getParameter(OMSPatchingOperationalParameters.OMS_REPOSITORY_SYSMAN_PASSWORD);
			String ignoreAutomationStr = pc.getParameter(OMSPatchingOperationalParameters.OMS_BINARY_ONLY_IGNORE_COMMON_AUTOMATION);
			// The patch list comes from the context. Each entry supplies the ID, location and
			// bit-only flag used below.
			PatchRep[] patches = pc.getPatchesFromContext();
			
			// A null or empty value leaves ignoreAutomation false. Otherwise only "true" in any
			// letter case sets it, as with the Boolean(String) constructor.
			if(ignoreAutomationStr != null && (!ignoreAutomationStr.equals("")))
				ignoreAutomation = new Boolean(ignoreAutomationStr);
			
			ActivityID aID = pActivity.getActivityID();
			// If the activity is of another type, this cast throws ClassCastException. Nothing
			// here catches it, so it passes out after the finally closes the log.
			OMSPatchingActivity oActivity = (OMSPatchingActivity)pActivity;
			OMSActivity oa = oActivity.getInternalOMSActivity();
			// The signature is set from the analyze flag, whichever entry point created the
			// activity.
			if(analyze)
				oa.setActivitySignature(ActivitySignature.APPLY_BINARY_PREREQ);
			else
				oa.setActivitySignature(ActivitySignature.APPLY_DEPLOY);
			oa.setActivityLogFiles(new String[]{logFileLocation});
			
			// This is true on the worker thread of an async call. The entry point closed the log
			// before handing off, so the worker must reopen the same file before logging.
			if(isASyncOperation(pc)){
				try
	        	{
					OMSPatchUtilities.reInitLogFile(logFileLocation);
					OLogger.justlog(OLogger.INFO, "Re-initialize created log file \"" +  logFileLocation + "\" due to ASYNC call.");
					// This is the first commit of the activity in async mode. A failure here is
					// recorded as COMPLETED_WITH_FAILURE before the exception is thrown.
					OMSPatchingActivityManager.commitActivity(oa);
	           	}
	           	catch(Exception e)
	           	{
	           		e.printStackTrace();
	           		OLogger.justlog(OLogger.INFO, e.getMessage());
	           		updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, e.getMessage());
	           		
	           		PatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
                    re.setStackTrace(e.getStackTrace());
                    re.setActivityID(aID);
                    throw re;
	           	}
	        }
	        
	         // 1. Environment setup
			try {
				OLogger.justlog(OLogger.INFO, "Loading OUI installer & FMW classes...");
				// Marks the environment step as started before any class loading, so a hang or
				// failure shows against this step.
				updateAndCommitActivity(oa, ActivityStatus.IN_PROGRESS, logFileLocation, "");
				
				// The environment for the home must be set up before the OPatch context and target
				// below can be built.
				OPatchAuto.setupEnvironment(oracleHomePath);
				System.setProperty("OMSPatcher.ORACLE_HOME", oracleHomePath);
				// The inventory pointer file is looked for directly under the Oracle home, for
				// example <home>/oraInst.loc.
				OPatchOMSEnv.setInvPtrLoc(oracleHomePath + File.separator + "oraInst.loc");
				OPatchOMSEnv.setOPatchContext(OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc()));
				// The target is built from the context stored just above, so the context must be
				// set first.
				OPatchOMSEnv.setOPatchTarget(new OPatchTarget(OPatchOMSEnv.getOPatchContext()));
			} catch (Throwable t) {
				t.printStackTrace();
				OLogger.justlog(OLogger.INFO, t.getMessage());
				updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, t.getMessage());
				
				PatchingSessionException re = new OMSPatchingSessionException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                re.setActivityID(aID);
                throw re;
			}
			updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, logFileLocation, "");

	        // 2. Is OMS installed on this machine
			try {
				OLogger.justlog(OLogger.INFO, "Checking for OMS configuration & central inventory access...");
				updateAndCommitActivity(oa, ActivityStatus.IN_PROGRESS, logFileLocation, "");
				
				// After loading jars, read the sysman configuration & olr 
				// using gc product driver.
				ProductDriverWrapper.initGCProductDriver(sysmanPassword.toCharArray(), oracleHomePath);
				// The system instance read here is passed to the deploy call at the end.
				si = ProductDriverWrapper.getSystemInstance();
			} catch (GCDomainRepositoryDownException e) {
				e.printStackTrace();
				updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, e.getMessage());
				
				PatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                re.setActivityID(aID);
                throw re;
			} catch (OUIInitException e) {
				e.printStackTrace();
				// For this case the step is committed as successful and then committed again as
				// failed with the exception message.
				updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, logFileLocation, "");
				updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, e.getMessage());
				
				PatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                re.setActivityID(aID);
                throw re;
			} catch (PlatformHomeException e) {
				e.printStackTrace();
				// As with OUIInitException, the step gets a success commit followed by a failure
				// commit carrying the message.
				updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, logFileLocation, "");
				updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, e.getMessage());
				
				OMSPatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                re.setActivityID(aID);
                throw re;
			}		
			
			updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, logFileLocation, "");
			
			// 3. Read from central inventory for OMS & plugins
			try
	        {
				// The inventory session is opened on the Oracle home and, after locking and
				// reading, passed to the deploy call at the end.
				omsInvSession = new OMSInventorySession(oracleHomePath);
				if(omsInvSession == null){
					String errorMsg = "The inventory session object <omsInvSession> is null." +
					" Cannot read the central inventory for platform & plugins.";
					updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, errorMsg);
					
					PatchingSessionException re = new OMSPatchingSessionException(errorMsg);
					re.setActivityID(aID);
	                throw re;
				}
				
				// Locks the central inventory and reads platform and plugin entries. Any failure
				// is reported through the catch below.
				omsInvSession.lockAndReadInventory();
	        }
	        catch (Exception e)
	        {
	        	updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, e.getMessage());
	        	
	        	PatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
	            re.setStackTrace(e.getStackTrace());
	            re.setActivityID(aID);
	            throw re;
	        }
	        updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, "", "");

			// 4. unzip the patches to the stage directory 
			String newStageDir = "";
			try {
				// The stage directory is resolved once and shared by every archive unzipped in the
				// loop below.
				newStageDir = OPatchOMSEnv.getPatchStageDirBaseFileForUnzip(oracleHomePath);
			} catch (Exception e) {
				e.printStackTrace();
				updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, e.getMessage());
				
				PatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
				re.setStackTrace(e.getStackTrace());
				re.setActivityID(aID);
	            throw re;
			}
	        
			OMSActivity childActivity = null;
			// LinkedHashMap keeps insertion order, and the validation loops pair its keys with
			// patchIDList by index. Keys are canonical or staged paths, and each value records
			// whether the location came from a zip.
			Map<String, Boolean> patchLocIsFromZipMap = new LinkedHashMap<String, Boolean>();
			// Errors are appended here instead of thrown, so every patch is checked before the run
			// fails.
			StringBuffer errorMsg = new StringBuffer("");
			
			// patchMap is looked up by system patch ID later to copy the bit-only flag. If an ID
			// appears twice in the input, the map keeps the last entry while the list keeps both.
			Map<String, PatchRep> patchMap = new HashMap<String, PatchRep>();
			List<String> patchIDList = new ArrayList<String>();
			try
	        {
				// This first pass adds one UNZIP_PATCH child per patch under UNZIP_ARCHIVES before
				// any unzip starts, so the activity lists every planned unzip up front.
				for(PatchRep pr : patches)
				{
					String curPatchID = pr.getPatchID();
					patchMap.put(curPatchID, pr);
					patchIDList.add(curPatchID);
					
					childActivity = new OMSActivity(oa.getActivityID());
					childActivity.setActivityDefinition(OMSActivityDefinition.UNZIP_PATCH);
					childActivity.setActivityDefnIdentifier(curPatchID);
					
					OMSPatchingActivityManager.addChildActivities(oa, OMSActivityDefinition.UNZIP_ARCHIVES, new OMSActivity[]{childActivity});
				}
				
				// The second pass checks each location and fills patchLocIsFromZipMap with the
				// paths that are ready for validation.
				for(PatchRep pr : patches)
	            {
					String curPatchID = pr.getPatchID();
					String zipPath = pr.getPatchLocation();
					
					File fTest = new File(zipPath);
			        // The canonical form resolves relative parts and links, so "p1" and "./p1" in
			        // the same directory give one path and one map key.
			        fTest = fTest.getCanonicalFile();
			        String fTestPath = fTest.getCanonicalPath();
	                if(fTest != null && fTest.exists())
	                {
	                	// A directory is used in place without copying and is marked false because
	                	// it did not come from a zip.
	                	if(fTest.isDirectory())
	                	{
	                    	patchLocIsFromZipMap.put(fTestPath, new Boolean("false"));
	                    	updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, logFileLocation, "");
	                	}
	                	else
	                	{
		                	try 
		                	{
		                		// Only opened to verify the archive
		                		new ZipFile(fTest).close();
							} catch (ZipException e) {
								// A ZipException adds its message to errorMsg and commits a
								// failure for this patch.
								e.printStackTrace();
		                		String patchErrMsg = "ZipException occurred::Not able to verify if \"" + fTestPath + "\" is valid directory (or) Zip file.\n";
		            			if(e != null && e.getMessage() != null){
		            				patchErrMsg += "Exception msg: " + e.getMessage() + "\n";
		            			}
		                		
		                    	errorMsg.append(patchErrMsg);
		            			updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, patchErrMsg);
							}
		                	
		                	try 
		                	{
		                		updateAndCommitActivity(oa, ActivityStatus.IN_PROGRESS, logFileLocation, "");
		                		
		                		// unzip returns the name of the directory it created inside the
		                		// stage directory. For example, a stage directory "/s" and a
		                		// return value "123" give the key "/s/123".
		                		String patchDir = OMSZipUtilities.unzip(fTestPath, newStageDir);
		                        String patchDirPath = newStageDir + File.separator + patchDir;
		                        patchLocIsFromZipMap.put(patchDirPath, new Boolean("true"));
								
		                        updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, logFileLocation, "");
							} catch (RuntimeException e) {
		            			String patchErrMsg = "Not able to unzip \"" + fTestPath +
		            									"\" into stage directory \"" + newStageDir + "\"";
		            			if(e != null && e.getMessage() != null){
		            				patchErrMsg += "Exception msg: " + e.getMessage() + "\n";
		            			}
		            			
		            			errorMsg.append(patchErrMsg);
		            			updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, patchErrMsg);
							}
	                	}
	                }
	                else
	                {
	                	// A missing location is reported with both the path and the patch ID, so
	                	// the caller can tell which input entry is wrong.
	                	String patchErrMsg = "Patch location \"" + fTestPath + "\" of patch \"" + curPatchID + "\" does not exist.\n";
	                	errorMsg.append(patchErrMsg);
	                	updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, patchErrMsg);
	                }
	            }
	        }
	        catch(Exception e)
	        {
	        	// Any exception that escapes the per-patch handling fails the whole step at once,
	        	// and the errors collected so far are not reported.
	        	e.printStackTrace();
	        	updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, e.getMessage());
	        	
	        	OMSPatchingSessionException re = new OMSPatchingSessionException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                re.setActivityID(aID);
                throw re;
	        } 
	        
	        // Any unzip or existence error stops the run here, before validation, and is thrown as
	        // OMSPatchUnzipException with all the collected messages.
	        if(!errorMsg.toString().equals(""))
	        {
	        	OMSPatchUnzipException re = new OMSPatchUnzipException(errorMsg.toString());
	        	re.setActivityID(aID);
	        	throw re;
	        }
	        
	        Set<String> s = patchLocIsFromZipMap.keySet();
	        Iterator<String> locItr = s.iterator();
	        int index = 0;
	        // Adds one PATCH_VALIDATION child per location. The identifier is taken from
	        // patchIDList at the same index, so the map's insertion order must match the order of
	        // the input patches.
	        while(locItr.hasNext())
	        {
	        	String patchLoc = locItr.next(); 
	        	// PatchValidation = PatchPackage Validation
	        	childActivity = new OMSActivity(oa.getActivityID());
				childActivity.setActivityDefinition(OMSActivityDefinition.PATCH_VALIDATION);
				childActivity.setActivityDefnIdentifier(patchIDList.get(index));
				
				OMSPatchingActivityManager.addChildActivities(oa, OMSActivityDefinition.PATCH_VALIDATION_CHECKS, new OMSActivity[]{childActivity});
				index++;
	        }
	        
	        // A new iterator and a reset error buffer start the validation pass, so unzip messages
	        // are not reported twice.
	        locItr = s.iterator();
	        errorMsg = new StringBuffer("");
	        List<String> patchLocs = new ArrayList<String>();
	        while(locItr.hasNext())
	        {
	        	String patchLoc = locItr.next(); 
	        	try {
	        		// Update the activity object
	        		updateAndCommitActivity(oa, ActivityStatus.IN_PROGRESS, logFileLocation, "");
	        		
	        		// The factory returns a patch variant for a recognized location. A null result
	        		// is treated as an unrecognized patch, the same as the exceptions below.
	        		PatchVariant pv = OPatchPatchFactory.getPatchInstance(patchLoc);
					if(pv == null){
						updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, "", "");
						errorMsg.append("\nNot able to recognize location \"" + patchLoc + "\" as a valid patch.");
					}else{
						// Only recognized locations are passed on to build system and one-off
						// patches.
						patchLocs.add(patchLoc);
						
						// Update the activity object
		        		updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_SUCCESS, logFileLocation, "");
					}
				} catch (PatchPackageException e) {
					e.printStackTrace();
					String patchErrMsg = "\nNot able to recognize location \"" + patchLoc + "\" as a valid patch.";
        			if(e != null && e.getMessage() != null){
        				patchErrMsg += "Exception msg: " + e.getMessage() + "\n";
        			}
        			
					// Update the activity object
	        		updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, patchErrMsg);
	        		errorMsg.append(patchErrMsg);
				} catch (InvalidPatchPackageException e) {
					e.printStackTrace();
					String patchErrMsg = "\nNot able to recognize location \"" + patchLoc + "\" as a valid patch.";
        			if(e != null && e.getMessage() != null){
        				patchErrMsg += "Exception msg: " + e.getMessage() + "\n";
        			}
        			
					// Update the activity object
	        		updateAndCommitActivity(oa, ActivityStatus.COMPLETED_WITH_FAILURE, logFileLocation, patchErrMsg);
	        		errorMsg.append(patchErrMsg);
				}
	        }

	        // Locations that failed validation are left out of this array, so the patch-reading
	        // calls below never see them.
	        String[] patchLocArr = new String[patchLocs.size()];
	        patchLocs.toArray(patchLocArr);
	        
	        try {
	        	// The OPatch context must exist while system patches are read. The finally
	        	// destroys the context reference whether the read succeeds or fails.
	        	OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc());
	        	sp = OMSSessionHelper.getSystemPatches(patchLocArr);
	        }catch(Throwable t)
	        {
	        	OLogger.printStackTrace(t);
	        	// Every failure becomes a RuntimeException with a fixed message, and the cause is
	        	// only printed. It is not a PatchingSessionException, so AsyncSDKCall does not
	        	// catch it on the worker thread.
	        	throw new RuntimeException("OMSPatcher was not able to read patches from the input patch location");
	        }
	        finally 
	        {
		        try {
		        	OPatchContext.destroyContextReference();
		        }
		        catch(Throwable t)
		        {
		        	OLogger.printStackTrace(t);
	        		throw new RuntimeException("Internal Error: OMSPatcher was not able to invoke destroyContextReference of OPatchContext");
		        }
	        }
	        
	        int serialCount = 0;
	        // serialCount starts at 0 and changes only if there is at least one system patch whose
	        // sub-patch list is non-empty.
	        if(sp != null && sp.length != 0)
	        {
	        	SubPatch[] lasSysPatchSubs = sp[sp.length - 1].getSubPatchList();
	        	if(lasSysPatchSubs.length > 0)
	        	{
	        		// The serial count comes from the last sub-patch of the last system patch. For
	        		// example, sub-patches with counts 1, 2 and 3 give 3, and that value is passed
	        		// to getOneOffPatches.
	        		serialCount = lasSysPatchSubs[lasSysPatchSubs.length - 1].getSerialCount();
	        	}
	        }
	        
	        // One-off patches are read from the same validated locations, starting after the
	        // system patches' serial count.
	        oneoffs = OMSSessionHelper.getOneOffPatches(patchLocArr, serialCount);

		    if(sp != null){
		    	for(SystemPatch sysPatch : sp){
		    		// The bit-only flag is copied from the input patch whose ID matches the system
		    		// patch ID.
		    		PatchRep rep = patchMap.get(sysPatch.getSysPatchID());
		    		sysPatch.setBitOnly(rep.isBitOnly());
		    	}
		    }
	        
	         // throw exception if there are any errors
	        if(!errorMsg.toString().equals(""))
	        {
	        	// Validation errors are thrown only after the patch lists are built. They come as
	        	// ValidatePatchesException with every unrecognized location listed.
	        	PatchingSessionException re = new ValidatePatchesException(errorMsg.toString());
	        	re.setActivityID(aID);
	        	throw re;
	        }

	        // Call SingleOMSMultiPatchDeploy class
	        try
	        {
	        	// Deploys or, when analyze is true, only analyzes the system and one-off patches.
	        	// It reuses the system instance, the locked inventory session and the log file
	        	// from earlier steps.
	        	SingleOMSMultiPatchDeploy.deploy(sp, oracleHomePath, aID.getActivityIdentifier(), sysmanPassword.toCharArray(), analyze, false, ignoreAutomation, si, oneoffs, omsInvSession, logFileLocation);
	        }
	        catch(Throwable t){
	        	t.printStackTrace();
	        	// The exception type tells the caller which mode failed: AnalyzeException for a
	        	// prerequisite run, DeployException for a deploy.
	        	if(analyze){
	        		PatchingSessionException re = new AnalyzeException(t.getMessage());
	        		re.setStackTrace(t.getStackTrace());
	        		re.setActivityID(aID);
	    	        throw re;
			  	}else{
			  		PatchingSessionException re = new DeployException(t.getMessage());
		    		re.setStackTrace(t.getStackTrace());
		    		re.setActivityID(aID);
	    	        throw re;
			  	}
	        }
		} finally{
			// Runs on every exit, including the async worker path, so the reopened log file is
			// closed when the worker finishes.
			OMSPatchUtilities.closeLogFile();
		}
    }
    
	/* (non-Javadoc)
     * @see PatchingSession#runRollbackUndeployPrerequisites(PatchingContext)
     */
	public synchronized PatchingActivity runRollbackUndeployPrerequisites(PatchingContext pc) throws PatchingSessionException 
	{
		// No initial validation runs in this entry point, so a null context fails here with
		// NullPointerException.
		String oracleHomePath = pc.getParameter(OMSPatchingOperationalParameters.ORACLE_HOME_PATH);
		
		 // Get the equivalent PatchingActivity object to sent out to the caller
		PatchingActivity pActivity = null;
		try {
			// The analyze flag is true and the signature is ROLLBACK_BINARY_PREREQ, matching the
			// apply prerequisite pattern.
			pActivity = generateEmptyActivity(oracleHomePath, true, ActivitySignature.ROLLBACK_BINARY_PREREQ);
		} catch (Exception e) {
			PatchingSessionException re = new PatchingSessionException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		
		if(isASyncOperation(pc)){
			 try
	         {
	            ExecutorService executor = Executors.newFixedThreadPool(1);
	            Runnable worker = new AsyncSDKCall(CallEnumerator.ROLLBACK_PREREQ, pc, this, pActivity);
	            executor.execute(worker);
	            executor.shutdown();
	         }
	         catch(Throwable e){
	         }
		}
	    else 
		{
			// In sync mode the unsupported-operation exception reaches the caller directly.
			runRollbackUndeployPrerequisitesInternal(pc, pActivity);
		}
		return pActivity;
	}
	
	/* (non-Javadoc)
     * @see PatchingSession#runRollbackUndeployPrerequisites(PatchingContext)
     */
	protected synchronized void runRollbackUndeployPrerequisitesInternal(PatchingContext pc, PatchingActivity pActivity) throws PatchingSessionException 
	{
		// Rollback prerequisites are not implemented for OMS, so every call ends in this
		// exception.
		throw new UnSupportedPatchOperationException("The operation runRollbackUndeployPrerequisites() is not supported by the OMS Patch SDK.");
	}
	
	/**
	 * One constant per public operation. AsyncSDKCall.run switches on it to choose the internal
	 * method to call on the worker thread.
	 */
	enum CallEnumerator
	{
		APPLY_PREREQ, APPLY_DEPLOY, RESUME_ON_FAILURE, ROLLBACK_PREREQ, ROLLBACK_UNDEPLOY
	}
	/* Internal AsyncCall
	 * 
	 */
	static class AsyncSDKCall implements Runnable
	{
		/**
		 * The fields hold what the worker needs to replay the call: the operation, the context,
		 * the session, the activity and, for apply operations, the log path.
		 */
		private CallEnumerator callEnum = null; 
		private PatchingContext pc = null;
		private OMSPatchingSession ps = null;
		private PatchingActivity pa = null;
		/**
		 * The log path defaults to empty for the four-argument constructor, which the operations
		 * without a master log file use.
		 */
		private String logFileLocation = "";
		
		private AsyncSDKCall(){
		}
		
		/**
		 * Used by rollback, resume and rollback-prerequisite calls, which have no log file to pass
		 * on.
		 */
		protected AsyncSDKCall(CallEnumerator callEnum, 
				PatchingContext pc,
				OMSPatchingSession ps,
				PatchingActivity pa) {
			
			this.callEnum = callEnum;
			this.pc = pc;
			this.ps = ps;
			this.pa = pa;
			
		}

		/**
		 * Used by the two apply operations, which pass the master log path so the worker can
		 * reopen it.
		 */
		protected AsyncSDKCall(CallEnumerator callEnum, 
				PatchingContext pc, 
				OMSPatchingSession ps,
				PatchingActivity pa, 
				String logFileLocation) {
			
			this.callEnum = callEnum;
			this.pc = pc;
			this.ps = ps;
			this.pa = pa;
			this.logFileLocation = logFileLocation;
		}

		/**
		 * Runs on the executor thread. Each internal method is synchronized on ps, so the work
		 * starts only after the entry method that submitted it has returned.
		 */
		public void run() 
		{
			try {
				switch(callEnum)
				{
					case APPLY_PREREQ :
						ps.runApplyDeployPrerequisitesInternal(pc, pa, logFileLocation);
						break;
					case APPLY_DEPLOY :
						ps.applyAndDeployPatchesInternal(pc, pa, logFileLocation);
						break;
					case RESUME_ON_FAILURE :
						ps.resumeOnFailureInternal(pc, pa);
						break;
					case ROLLBACK_PREREQ :
						ps.runRollbackUndeployPrerequisitesInternal(pc, pa);
						break;
					case ROLLBACK_UNDEPLOY :
						ps.rollbackAndUndeployPatchesInternal(pc, pa);
						break;
				}
			} catch (PatchingSessionException e) {
				// The exception is stamped with the activity ID and not rethrown, so it goes no
				// further than this method. Runtime exceptions and errors are not caught here and
				// end the worker thread's task.
				e.setActivityID(pa.getActivityID());
			}
		}
	}
}
