/*
 * Checks rollback confirmations on their own, and a rollback whose incident spans a second world.
 * A pending id can be read without removal, is consumed once and is dropped once its lifetime
 * passes; rows in the world the rollback cannot reach stay unmarked and the incident ends partial.
 */
package me.zaltalin.rollback;

import static me.zaltalin.ConsoleSession.assertContains;
import static me.zaltalin.ConsoleSession.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import me.zaltalin.ConsoleSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RollbackRulesTest {

    @Test
    void confirmationHoldsUntilConsumedOrExpired() throws InterruptedException {
        UUID admin = UUID.randomUUID();
        RollbackConfirmation open = new RollbackConfirmation(30);
        open.register(admin, "SR-20260101-001", null);
        assertEquals("SR-20260101-001", open.getPending(admin));
        // consume returns the pending id and removes it, so a second consume gets null.
        assertEquals("SR-20260101-001", open.consume(admin));
        assertNull(open.consume(admin));

        // A lifetime of 0 lets the entry expire within the 20 ms sleep, for getPending and for
        // consume alike.
        RollbackConfirmation expired = new RollbackConfirmation(0);
        expired.register(admin, "SR-20260101-001", null);
        Thread.sleep(20);
        assertNull(expired.getPending(admin));
        expired.register(admin, "SR-20260101-001", null);
        Thread.sleep(20);
        assertNull(expired.consume(admin));
    }

    @Test
    void aClusterInAnUnloadedWorldEndsPartial(@TempDir Path root) throws IOException {
        ConsoleSession s = new ConsoleSession(root)
                .actions("Griefer", 0, "STONE", 10, 600, 2, "world", 100, 200)
                .actions("Griefer", 0, "STONE", 10, 590, 2, "skyblock", 100, 200)
                .start();
        String id = id(1);
        // The second burst is in skyblock, which the server has not loaded; the preview registers
        // the pending rollback.
        s.run("griefscan Griefer 1h", "griefscan rollback " + id + " preview");
        // The 10 world rows succeed and the skyblock part counts as one failure, which sets the
        // partial status in the incident file and the audit log.
        assertContains(s.run("griefscan rollback " + id + " confirm"), "Rollback partially completed",
                "Successful: 10", "Failed:     1");
        assertContains(s.read("plugins/ZaltaLin/incidents/" + id + ".yml"), "status: ROLLBACK_PARTIAL");
        assertContains(s.read("plugins/ZaltaLin/audit.log"), "Rollback:      PARTIAL");
        assertEquals(10, s.read("plugins/CoreProtect/history.txt").lines().filter(l -> l.endsWith("rolled-back")).count());
        s.stop();
    }
}
