/*
 * Checks that toString of an OMS register action puts its Oracle home in place of %ORACLE_HOME%
 * literally, keeping backslashes and the dollar sign as written.
 */
package oracle.opatchauto.oms.patchsdk.omsaction;

import static org.junit.Assert.assertTrue;

import oracle.opatchauto.oms.patchverbs.GCRegisterActionEl;

import org.junit.Test;

/**
 * The Oracle home an OMS automation action shows in place of %ORACLE_HOME%.
 */
public class OPatchOMSAutomationActionTest
{
    @Test
    public void homeWithBackslashesAndDollarSignsIsShownAsItIs()
    {
        GCRegisterActionEl element = new GCRegisterActionEl();
        element.setRegister("%ORACLE_HOME%/sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml");
        OPatchOMSRegisterAction action = new OPatchOMSRegisterAction(element);
        // Backslashes and $1 are special in java.util.regex replacement strings; the home must
        // still appear unchanged in the output.
        action.setOracleHome("C:\\app\\em$1\\oms");

        String shown = action.toString();

        assertTrue(shown, shown.contains("C:\\app\\em$1\\oms/sysman/metadata/pagehierarchy/emcore_pagehierarchy.xml"));
    }
}
