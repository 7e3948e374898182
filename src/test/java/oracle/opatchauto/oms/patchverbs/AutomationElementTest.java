/*
 * Checks that clone of GCRegisterActionEl and CommandActionEl gives an independent copy: changing
 * the copy's register path, script path, flags or user leaves the original as it was.
 */
package oracle.opatchauto.oms.patchverbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The copies that clone makes of automation elements.
 */
public class AutomationElementTest
{
    @Test
    public void changingACloneOfARegisterActionLeavesTheActionAsItIs()
    {
        GCRegisterActionEl action = new GCRegisterActionEl();
        action.setRegister("%ORACLE_HOME%/sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml");

        // clone returns Object, so the copy is cast back; the setters that follow may change only
        // the copy.
        GCRegisterActionEl copy = (GCRegisterActionEl) action.clone();
        copy.setRegister("%ORACLE_HOME%/sysman/metadata/other.xml");
        copy.setMultiAction(true);
        copy.setPreAction(true);

        assertEquals("%ORACLE_HOME%/sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml", action.getRegister());
        assertFalse(action.isMultiAction());
        assertFalse(action.isPreAction());
    }

    @Test
    public void changingACloneOfACommandActionLeavesTheActionAsItIs()
    {
        // The first argument root makes the action run as root, which isRunAsRoot confirms at the
        // end.
        CommandActionEl action = new CommandActionEl("root", "/u01/oms/bin/emctl", Arrays.asList("stop", "oms"));

        CommandActionEl copy = (CommandActionEl) action.clone();
        copy.setScriptPath("/u01/oms/bin/other");
        copy.setRunAsNonRootUser();

        // The original keeps its complete script path and its root user after the copy changed
        // both.
        assertEquals("/u01/oms/bin/emctl", action.getCompleteScriptPath());
        assertTrue(action.isRunAsRoot());
    }
}
