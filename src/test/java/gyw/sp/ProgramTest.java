/*
 * Runs SharedPreference's main in a fresh JVM inside a temporary working directory, then checks
 * what it printed and the configuration file it left there. Each run is a new process, so the
 * store loads its files from disk again. This lets a test see values that an earlier run
 * committed.
 */
package gyw.sp;

import static org.junit.Assert.assertEquals;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The store loads configuration/ once per JVM, so start-up is tried by running main in a new one. */
public class ProgramTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String runMain(File workingDir) throws Exception {
        // The child uses this JVM's java binary and class path, so it finds the same compiled
        // classes. Its working directory becomes its user.dir.
        Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), SharedPreference.class.getName())
                .directory(workingDir).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe. Its
        // stderr is merged into this output.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is the failure message, so a non-zero exit shows what the child printed.
        assertEquals(output, 0, process.waitFor());
        // Removing carriage returns lets Windows line endings match the expected text.
        return output.replace("\r", "");
    }

    @Test
    public void secondRunLoadsWhatTheFirstCommitted() throws Exception {
        File dir = folder.getRoot();
        assertEquals("null\n101\nnull\n", runMain(dir));
        // The first line changes from null to 101 because the second run loads what the first run
        // committed.
        assertEquals("101\n101\nnull\n", runMain(dir));
    }

    @Test
    public void fileThatIsNotAMapIsSkippedThenReplaced() throws Exception {
        File config = new File(folder.newFolder("configuration"), "config.xml");
        // Valid XML that does not hold a map. The expected output below is the same as for a
        // directory with no file.
        Files.writeString(config.toPath(), "<string>not a map</string>");
        assertEquals("null\n101\nnull\n", runMain(folder.getRoot()));
        Map<?, ?> stored = (Map<?, ?>) new XStream(new DomDriver()).fromXML(config);
        assertEquals("101", stored.get("lily"));
    }
}
