/*
 * Subclasses ContextPopulator without adding or overriding anything, so it inherits all behavior.
 */
package oracle.oplan.oms.engine;

import oracle.oplan.sdk.engine.ContextPopulator;

public class OMSContextPopulator extends ContextPopulator {

}
