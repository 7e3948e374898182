/*
 * Marker type for graph vertices; it adds nothing to the position contract.
 */
package oracle.opatchauto.core.graphlibrary;

public interface Vertex extends Position {

}
