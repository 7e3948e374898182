/*
 * Contract for a prerequisite hook that can be set to apply or rollback mode, hold a
 * string-to-string map, and run against a given path.
 */
package oracle.opatchauto.oms.executionframework.artifactprereq;

import java.util.Map;

public interface PrerequisiteArtifactHook {


    void setApplyMode();

    void setMap(Map<String, String> _map);

    void executeArtifactPrerequisite(String _path);

    void setRollbackMode();

    Map<String, String> getMap();
}
