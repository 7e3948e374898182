/*
 * Creates a temporary file owned by nobody, in the running user's active group, with mode
 * rw-rw----. It checks that canWriteForHpPlatform reports the file writable, so write access can
 * only come through the group bits. The test is skipped unless OiixEnvironmentOps.ssgetUidux
 * returns 0, since changing a file's owner to another user normally needs superuser rights.
 */
package oracle.opatchauto.oms;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipalLookupService;

import oracle.sysman.oii.oiix.OiixEnvironmentOps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OUIReplacerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void groupWritableFileOfTheUsersGroupIsWritable() throws Exception
    {
        // a file of another owner (nobody) in the group of the user running the test, writable by the group
        assumeTrue(OiixEnvironmentOps.ssgetUidux() == 0);
        Path file = tmp.newFile("group_writable").toPath();
        UserPrincipalLookupService users = file.getFileSystem().getUserPrincipalLookupService();
        // The group is looked up by the name of the current user's active group, so the file
        // shares a group with the running process.
        GroupPrincipal group = users.lookupPrincipalByGroupName(
                OiixEnvironmentOps.ssgetCurrentActiveUserGroupux(OiixEnvironmentOps.ssgetUidNameux()));
        PosixFileAttributeView view = Files.getFileAttributeView(file, PosixFileAttributeView.class);
        view.setOwner(users.lookupPrincipalByName("nobody"));
        view.setGroup(group);
        // Owner and group get read-write and others nothing; the process is not the owner, so only
        // the group bits can grant it write.
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-rw----"));

        assertTrue(OUIReplacer.canWriteForHpPlatform(file.toString()));
    }
}
