/*
 * After a restart, incident numbering continues past every file in the incidents folder, even an
 * unreadable one, while history lists only incidents that load.
 */
package me.zaltalin.incident;

import static me.zaltalin.ConsoleSession.assertContains;
import static me.zaltalin.ConsoleSession.id;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.zaltalin.ConsoleSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IncidentStorageTest {

    @Test
    void idsGoOnAcrossARestartAndACorruptFileIsSkipped(@TempDir Path root) throws IOException {
        ConsoleSession s = new ConsoleSession(root).griefer().start();
        s.run("griefscan Griefer 1h");
        s.stop();
        // Invalid YAML saved under the second id.
        Files.writeString(root.resolve("plugins/ZaltaLin/incidents/" + id(2) + ".yml"), "id: [unclosed\n");
        s.actions("Other", 0, "DIRT", 10, 300, 1, "world", 0, 0).start();

        // The new scan passes over 002, taken by the corrupt file, and gets 003.
        assertContains(s.run("griefscan Other 1h"), "Incident ID: " + id(3));
        String history = s.run("griefscan history");
        assertContains(history, id(1) + " | Griefer", id(3) + " | Other");
        // Only the two readable incidents are listed as open.
        assertEquals(2, history.lines().filter(l -> l.contains("| OPEN |")).count());
        s.stop();
    }
}
