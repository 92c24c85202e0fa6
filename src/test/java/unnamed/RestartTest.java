/*
 * Runs the game twice as separate JVMs that share one temporary home directory, so whatever the
 * first run saves under user.home is what the second run loads. The first part's output is
 * ignored, and the second part must print the line RESULT Jouer 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

public class RestartTest {
    /**
     * After leaving by the exit menu, the next start keeps the language, skips the language menu
     * and keeps the progress.
     */
    @Test
    public void nextStartKeepsLanguageAndProgress() throws Exception {
        File home = Files.createTempDirectory("saves").toFile();
        run(home, "first");
        assertEquals("RESULT Jouer 4", run(home, "second"));
    }

    private static String run(File home, String part) throws Exception {
        // The child process uses this JVM's java binary and class path, runs headless and starts
        // GameDriver's main with the part name; stderr is merged into stdout, so one reader drains
        // both.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                GameDriver.class.getName(), part).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String result = null;
        // Reading to the end lets the process finish; the last RESULT line wins, and null is
        // returned if none appears.
        for (String line = output.readLine(); line != null; line = output.readLine()) {
            if (line.startsWith("RESULT")) {
                result = line;
            }
        }
        // A nonzero exit code fails the test even when a RESULT line was printed.
        assertEquals(0, process.waitFor());
        return result;
    }
}
