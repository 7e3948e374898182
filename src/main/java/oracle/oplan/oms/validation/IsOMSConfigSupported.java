/*
 * Constructs an IsConfigSupported check for a system instance and execution mode, adding no checks
 * of its own beyond what the superclass does with them.
 */
package oracle.oplan.oms.validation;

import java.util.logging.Logger;

import model.SystemInstance;

import oracle.oplan.sdk.ExecutionMode;
import oracle.oplan.sdk.validation.IsConfigSupported;
import oracle.osysmodel.validation.ConfigValidationException;

public class IsOMSConfigSupported extends IsConfigSupported {
	final Logger logger = Logger.getLogger(IsOMSConfigSupported.class.getName());
	
	public IsOMSConfigSupported(SystemInstance config, ExecutionMode exeMode) 
			throws ConfigValidationException {
		super(config, exeMode);
	}
}
