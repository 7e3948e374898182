/*
 * Turns an automation XML file into a ParserObject. AutomationHelper parses the XML into bound
 * objects, and the code then maps each automation variable to an InterviewEl and each action in
 * the pre-patch and post-patch phases to its matching element class, passing it to the add method
 * for that kind. Pre-patch elements are flagged with setPreAction(true), and because the pre phase
 * is walked first, they are added before post-patch ones of the same kind. Errors are logged
 * through OLogger and rethrown as Exception.
 */
package oracle.opatchauto.oms.patchverbs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import oracle.opatch.system.automation.AutomationHelper;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.AutomationVariables;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Variable;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class LoadAutomationElements {

    /**
     * Returns the parsed elements of the given file, or null when the file does not exist, so
     * callers must check for null. Any parse failure propagates as an exception.
     */
    public static ParserObject loadAutomationFile(File xmlfile) throws Exception{

        if(!xmlfile.exists()){

            return null;
        }
        ParserObject parserObject;
        // try-with-resources closes the stream once parsing ends, even when it throws, so
        // setFileName runs only after a successful parse.
        try (InputStream xmlFileStream = new FileInputStream(xmlfile)) {
            parserObject = loadAutomationFileStream(xmlFileStream);
        }
        // Only the file's own name is recorded, not its directory.
        parserObject.setFileName(xmlfile.getName());

        return parserObject;

    }

    /**
     * Parses automation XML from an already open stream; this method never closes the stream
     * itself and sets no file name.
     */
    public static ParserObject loadAutomationFileStream(InputStream xmlFileStream) throws Exception {


        ParserObject parserObject = new ParserObject();

        // Obtaining the helper can fail; the failure is logged and rethrown, and a non-Exception
        // throwable is turned into an Exception carrying its message so the throws clause holds.
        AutomationHelper helper = null;
        try {
            helper = AutomationHelper.getInstance();
        }catch (Exception e){
            OLogger.printStackTrace(e);
            throw e;
        }catch (Throwable t) {
            OLogger.printStackTrace(t);
            throw new Exception(t.getMessage());
        }

        try {
            Automation automation = helper.readAutomation(xmlFileStream, true);

            AutomationVariables interview = automation.getAutomationVariables();
            // A file without an automation variables section yields no interview elements.
            if (interview != null) {
                List<Variable> interviewList = interview.getVariable();
                Iterator pit = interviewList.iterator();
                while (pit.hasNext()) {
                    Variable promptObj = (Variable) pit.next();
                    String key = promptObj.getName();
                    // Without a prompt the question stays an empty string rather than null.
                    String question = "";
                    if (promptObj.getPromptUser() != null) {
                        question = promptObj.getPromptUser().getValue();
                    }
                    boolean required = promptObj.isRequired();
                    String defaultValue = promptObj.getDefaultValue();
                    // A missing default becomes an empty string, which keeps the InterviewEl
                    // default non-null for its clone.
                    if (defaultValue == null) {
                        defaultValue = "";
                    }
                    boolean mask = promptObj.isSecured();
                    InterviewEl inter = new InterviewEl();
                    inter.setMaskValue(mask);
                    inter.setQuestionValue(question);
                    inter.setRequiredValue(required);
                    inter.setDefaultValue(defaultValue);
                    inter.setKeyValue(key);
                    parserObject.addInterviewElement(inter);
                }
            }

            // Index 0 is the pre-patch phase and index 1 the post-patch phase; the pc==0 checks
            // below depend on this order.
            PatchingPhase[] phases = new PatchingPhase[2];
            phases[0] = automation.getPrePatchApplication();
            phases[1] = automation.getPostPatchApplication();

            for (int pc = 0; pc < phases.length; pc++) {


                PatchingPhase phase = phases[pc];
                // A phase absent from the file is skipped.
                if (phase != null) {
                    List<ActionType> list = AutomationHelper.getActionOrContextList(phase);
                    Iterator it = list.iterator();

                    while (it.hasNext()) {
                        // Each entry is dispatched by its runtime class, and an entry of any class
                        // not tested below adds nothing.
                        ActionType aType = (ActionType) it.next();
                        if (aType instanceof CommandAction) {
                            CommandAction cAction = (CommandAction) aType;
                            // One command action can hold several commands, and each becomes its
                            // own CommandActionEl sharing the action's runAs value. A null command
                            // list adds nothing.
                            List cList = cAction.getCommand();
                            if (cList != null) {
                                for (int i = 0; i < cList.size(); i++) {
                                    Command cmd = (Command) (cList.get(i));
                                    String runAs = cAction.getRunAs();
                                    String completeScriptPath = cmd.getSource().getValue();
                                    List parameters = cmd.getParameter();
                                    // For runAs "root" with two commands, two root-flagged
                                    // elements are added in list order.
                                    CommandActionEl ca = new CommandActionEl(runAs, completeScriptPath, parameters);
                                    // Elements from the post-patch phase keep the default
                                    // preAction of false.
                                    if(pc==0)
                                        ca.setPreAction(true);
                                    parserObject.addCommandActionElement(ca);
                                }
                            }
                        } else if(aType instanceof OmsLifecycleAction){
                            OmsLifecycleAction cAction = (OmsLifecycleAction) aType;
                            // The lifecycle type string is stored exactly as read.
                            String actionType = cAction.getType();
                            GCLifecycleActionEl lel= new GCLifecycleActionEl();
                            lel.setLifeCycleActionType(actionType);
                            if(pc==0)
                                lel.setPreAction(true);
                            parserObject.addOMSLifeCycleActionElement(lel);
                        } else if(aType instanceof RcuApply){
                            RcuApply cAction = (RcuApply) aType;
                            String rcuReference = cAction.getRcuReference();
                            String pluginHome = cAction.getPluginHome();

                            GCRcuApplyActionEl rcuApplyEl= new GCRcuApplyActionEl();

                            rcuApplyEl.setRcuReference(rcuReference);
                            // Only a non-null plugin home is stored, so an absent one stays the
                            // empty string that toString leaves out.
                            if(pluginHome!=null){
                                rcuApplyEl.setPluginHome(pluginHome);
                            }

                            if(pc==0)
                                rcuApplyEl.setPreAction(true);
                            parserObject.addOMSRcuApplyActionElement(rcuApplyEl);

                        } else if(aType instanceof RcuRollback){
                            RcuRollback cAction = (RcuRollback) aType;
                            String rcuReference = cAction.getRcuReference();
                            String pluginHome = cAction.getPluginHome();
                            GCRcuRollbackActionEl rcuRollbackEl= new GCRcuRollbackActionEl();

                            rcuRollbackEl.setRcuReference(rcuReference);
                            // Same plugin home handling as the apply case.
                            if(pluginHome!=null){
                                rcuRollbackEl.setPluginHome(pluginHome);
                            }

                            if(pc==0)
                                rcuRollbackEl.setPreAction(true);
                            parserObject.addOMSRcuRollbackActionElement(rcuRollbackEl);

                        } else if(aType instanceof OmsRegister){
                            OmsRegister cAction = (OmsRegister) aType;
                            GCRegisterActionEl registerEl= new GCRegisterActionEl();

                            registerEl.setService(cAction.getService());
                            // Register, register list and plugin ID are each copied only when
                            // present, leaving absent ones as empty strings; the element's
                            // toString then prints the register list whenever the register is
                            // empty.
                            if(cAction.getRegister()!=null){
                                registerEl.setRegister(cAction.getRegister());
                            }
                            if(cAction.getRegisterList() != null){
                                registerEl.setRegisterList(cAction.getRegisterList());
                            }
                            if(cAction.getPluginId()!=null){
                                registerEl.setPluginId(cAction.getPluginId());
                            }
                            if(pc==0)
                                registerEl.setPreAction(true);
                            parserObject.addOMSRegisterActionElement(registerEl);

                        } else if(aType instanceof OmsDeregister){
                            OmsDeregister cAction = (OmsDeregister) aType;
                            GCDeRegisterActionEl deregisterEl= new GCDeRegisterActionEl();

                            deregisterEl.setService(cAction.getService());
                            // Optional fields are handled the same way as in the register case.
                            if(cAction.getRegister()!=null){
                                deregisterEl.setRegister(cAction.getRegister());
                            }
                            if(cAction.getRegisterList() != null){
                                deregisterEl.setRegisterList(cAction.getRegisterList());
                            }
                            if(cAction.getPluginId()!=null){
                                deregisterEl.setPluginId(cAction.getPluginId());
                            }
                            if(pc==0)
                                deregisterEl.setPreAction(true);
                            parserObject.addOMSDeRegisterActionElement(deregisterEl);

                        } else if(aType instanceof OmsRepManager){
                            OmsRepManager cAction = (OmsRepManager) aType;
                            GCRepManagerActionEl repManagerEl= new GCRepManagerActionEl();

                            // The action string is stored unchanged, with no null check.
                            repManagerEl.setAction(cAction.getAction());
                            if(pc==0)
                                repManagerEl.setPreAction(true);
                            parserObject.addOMSRepManagerActionElement(repManagerEl);

                        }
                    }
                }
            }
        }catch (Exception e) {
            // Any parse or mapping failure is logged before being rethrown to the caller.
            OLogger.printStackTrace(e);
            throw e;
        } catch (Throwable t) {
            // A non-Exception throwable such as an Error is rewrapped as a plain Exception
            // carrying its message.
            OLogger.printStackTrace(t);
            throw new Exception(t.getMessage());
        }

        // An automation with no variables and no phases yields an empty ParserObject rather than
        // null.
        return parserObject;


    }

}
