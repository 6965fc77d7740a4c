/*
 * Exercises SharedPreference within one JVM: default and named files, set versus commit, removal,
 * unknown names and keys, and get and commit while another thread adds names. Each test uses its
 * own file name, so tests can share the process-wide store without clashing. Committed files are
 * read back with XStream as maps from key to string, so each assertion checks both memory and
 * disk.
 */
package gyw.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs in target/ (surefire's working directory), so the files land in target/configuration. */
public class SharedPreferenceTest {

    private static File file(String name) {
        // file("") gives the configuration directory itself, which removeEarlierFiles lists.
        return new File(System.getProperty("user.dir"), "configuration/" + name);
    }

    /** Files from an earlier run would be loaded at start-up, so each run begins without them. */
    @BeforeClass
    public static void removeEarlierFiles() {
        // listFiles returns null when the directory does not exist yet, for example on a first
        // run.
        File[] earlier = file("").listFiles();
        if (earlier != null) {
            for (File old : earlier) {
                old.delete();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> onDisk(String name) {
        // Throws if the file is missing, so this is called only after a commit is expected to have
        // written it.
        return (Map<String, String>) new XStream(new DomDriver()).fromXML(file(name));
    }

    @Test
    public void defaultAndNamedFilesKeepTheirValuesApart() {
        SharedPreference byDefault = SharedPreference.getDefaultSharedPreference();
        SharedPreference named = SharedPreference.getSharedPreference("apart");
        assertTrue(byDefault.setAndCommit("apartKey", 1));
        assertTrue(named.setAndCommit("apartKey", 2));
        // Values come back as strings, so the int 1 is read as "1".
        assertEquals("1", byDefault.get("apartKey"));
        assertEquals("2", named.get("apartKey"));
        assertEquals("1", onDisk("config.xml").get("apartKey"));
        assertEquals("2", onDisk("apart.xml").get("apartKey"));
    }

    @Test
    public void setChangesMemoryOnlyUntilCommitAndStoresJson() {
        SharedPreference sp = SharedPreference.getSharedPreference("setcommit");
        sp.set("number", 100);
        assertEquals("100", sp.get("number"));
        // set alone writes nothing. The file appears only after commit.
        assertFalse(file("setcommit.xml").exists());
        assertTrue(sp.commit());
        assertEquals("100", onDisk("setcommit.xml").get("number"));

        assertTrue(sp.setAndCommit("text", "abc"));
        // Strings are kept JSON-encoded, so "abc" comes back with its quotes, while the number 100
        // came back as plain 100.
        assertEquals("\"abc\"", sp.get("text"));
        assertEquals("\"abc\"", onDisk("setcommit.xml").get("text"));
    }

    /** Files added by another thread must not hide a file already there from get or commit. */
    @Test
    public void getAndCommitStayRightWhileAnotherThreadAddsFiles() throws InterruptedException {
        SharedPreference sp = SharedPreference.getSharedPreference("busy");
        sp.setAndCommit("k", 1);
        Thread adder = new Thread(() -> {
            for (int i = 0; i < 200000; i++) {
                // Each of the 200000 new names adds another file to the store while the main
                // thread keeps working on "busy".
                SharedPreference.getSharedPreference("busy" + i).set("k", i);
            }
        });
        adder.start();
        boolean right = true;
        // The loop stops at the first wrong result or when the adder ends. right stays true only
        // if every get returned "1" and every commit succeeded.
        while (adder.isAlive() && right) {
            right = "1".equals(sp.get("k")) && sp.commit();
        }
        adder.join();
        assertTrue(right);
    }

    @Test
    public void removeAndCommitDropsTheKeyFromMemoryAndFile() {
        SharedPreference sp = SharedPreference.getSharedPreference("remove");
        sp.setAndCommit("gone", 1);
        sp.setAndCommit("kept", 2);
        assertTrue(sp.removeAndCommit("gone"));
        assertNull(sp.get("gone"));
        assertFalse(onDisk("remove.xml").containsKey("gone"));
        assertEquals("2", onDisk("remove.xml").get("kept"));
    }

    @Test
    public void unknownFilesAndKeysGiveNothingAndWriteNothing() {
        SharedPreference never = SharedPreference.getSharedPreference("neverset");
        // A name that never received a value has nothing to commit or remove, so both calls report
        // false and no file is created.
        assertFalse(never.commit());
        assertFalse(never.removeAndCommit("any"));
        assertNull(never.get("any"));
        assertFalse(file("neverset.xml").exists());

        SharedPreference sp = SharedPreference.getSharedPreference("known");
        sp.set("present", 1);
        // A missing key in a file that has other entries also reads as null.
        assertNull(sp.get("absent"));
    }
}
