/*
 * Drives the plugin end to end through a console session: each test writes CoreProtect history
 * rows, starts the server, feeds console and player lines, and asserts on printed text, on the
 * incident and audit files under plugins/ZaltaLin and on which history rows were marked rolled
 * back. Each test gets a fresh temporary folder, and tearDown stops whatever server the test
 * started. A line starting with @Name runs as that player, while op, perm, click and tab lines
 * grant rights, click menu slots and ask for completions.
 */
package me.zaltalin;

import static me.zaltalin.ConsoleSession.assertContains;
import static me.zaltalin.ConsoleSession.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.zaltalin.util.TimeUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, through the plugin as the console server of stubs/ enables it. */
class JobsTest {

    /**
     * The session appends its rows to this file, and a rollback marks rows in it.
     */
    private static final String HISTORY = "plugins/CoreProtect/history.txt";

    @TempDir
    Path root;
    private ConsoleSession s;
    /**
     * Today's first incident id; each test starts in an empty folder, so its first stored incident
     * takes number 001.
     */
    private final String id = id(1);

    @BeforeEach
    void setUp() {
        s = new ConsoleSession(root);
    }

    @AfterEach
    void tearDown() {
        s.stop();
    }

    /** 25 stone blocks broken 10 s apart, so that each is its own timeline entry. */
    private ConsoleSession spread() throws IOException {
        // Rows run from 600 s to 360 s ago along x 100 to 124, all inside a 1h scan.
        return s.actions("Griefer", 0, "STONE", 25, 600, 10, "world", 100, 200);
    }

    private long rolledBack(String user) throws IOException {
        // Counts the user's rows ending in ,rolled-back; matching ,user, hits the user column of
        // the time,user,x,64,z,type,action,world row.
        return s.read(HISTORY).lines().filter(l -> l.contains("," + user + ",") && l.endsWith(",rolled-back")).count();
    }

    @Test
    void startsWithCoreProtectAndDisablesItselfWithout(@TempDir Path other) throws IOException {
        // A default start loads CoreProtect, so the hook line prints and the plugin writes its
        // default config.yml.
        assertContains(s.start().run("griefscan version"), "CoreProtect API v10 hooked", "ZaltaLin v1.0.0 by ZaltaLin");
        assertTrue(Files.exists(root.resolve("plugins/ZaltaLin/config.yml")));

        // With CoreProtect left out of a second server in another folder, the plugin disables
        // itself and its command only reports that it is disabled.
        ConsoleSession without = new ConsoleSession(other).start("CoreProtect");
        assertContains(without.run("griefscan version"), "cannot start without CoreProtect", "Disabling ZaltaLin",
                "plugin is disabled");
        without.stop();
    }

    @Test
    void helpVersionAndNoArguments() throws IOException {
        String out = s.start().run("griefscan", "griefscan help", "griefscan version");
        // The bare command and help both print the help and version does not, so the marker
        // appears twice; the -1 limit keeps a trailing empty piece, making pieces minus one the
        // count.
        assertEquals(2, out.split("Show this help", -1).length - 1);
        assertContains(out, "/griefscan <player> [time]  - Scan a player", "ZaltaLin v1.0.0 by ZaltaLin");
    }

    @Test
    void scanSummarizesAndStoresTheIncident() throws IOException {
        // A 14m scan starts 840 s ago, after the last break at 843 s ago, so it sees only the
        // chest and the TNT, below the ten-record window minimum.
        assertContains(s.griefer().start().run("griefscan Griefer 14m"), "No suspicious activity found for Griefer");
        String out = s.run("griefscan Griefer 1h");
        // The 1h scan covers all 22 rows: 20 breaks, the chest interaction counted as a container
        // and the placed TNT counted as an explosion.
        assertContains(out, "Blocks Broken:       20", "Containers Accessed: 1", "Explosions:          1",
                "Incident ID: " + id);
        assertContains(s.read("plugins/ZaltaLin/incidents/" + id + ".yml"), "player: Griefer", "blocks-broken: 20",
                "status: OPEN");
    }

    @Test
    void scanRefusals() throws IOException {
        s.griefer().start();
        // Exclusions take effect only after the reload below.
        s.setConfig("exclusions.players", List.of("Banned"));
        s.setConfig("exclusions.permissions", List.of("secret.node"));
        s.run("griefscan reload");
        // 1x has no known unit, and 2d is over the default 24h maximum.
        assertContains(s.run("griefscan Griefer 1x"), "Invalid time format: 1x");
        assertContains(s.run("griefscan Griefer 2d"), "Time exceeds maximum allowed: 24h");
        assertContains(s.run("griefscan Banned"), "Banned is on the exclusion list.");
        // perm grants a permission to the named player; zaltalin.exempt shields Sneaky, and Bob's
        // secret.node is on the excluded list.
        assertContains(s.run("perm Sneaky zaltalin.exempt", "griefscan Sneaky"), "Sneaky is exempt");
        assertContains(s.run("perm Bob secret.node", "griefscan Bob"), "Bob holds a permission excluded");
        assertContains(s.run("griefscan Nobody 1h"), "No suspicious activity found for Nobody");
        // Guest holds only zaltalin.use, and the scan is refused.
        assertContains(s.run("perm Guest zaltalin.use", "@Guest griefscan Griefer"), "You do not have permission");
        // No refusal and no empty scan stored an incident, so the first id's file was never
        // written.
        assertFalse(Files.exists(root.resolve("plugins/ZaltaLin/incidents/" + id + ".yml")));
    }

    @Test
    void inspectInChatAndFromStorageAfterARestart() throws IOException {
        s.griefer().start().run("griefscan Griefer 1h");
        // The lookup accepts the id in lower case; the total is the risk score out of 100.
        assertContains(s.run("griefscan inspect " + id.toLowerCase()), "ZALTALIN INCIDENT", "Broken:    20",
                "Explosions:1", "Total: 7/100");
        // A malformed id is refused by its format, a well-formed id of another day by the lookup.
        assertContains(s.run("griefscan inspect SR-1"), "Invalid incident ID format");
        assertContains(s.run("griefscan inspect SR-20000101-001"), "Incident not found: SR-20000101-001");
        // After a restart the incident is read back from its file and shown as stored, with its
        // status.
        s.stop();
        s.start();
        assertContains(s.run("griefscan inspect " + id), "INCIDENT (Stored)", "Player: Griefer", "Status: OPEN");
    }

    @Test
    void timelineInChatWithASecondPage() throws IOException {
        spread().start().run("griefscan Griefer 1h");
        // 25 entries at 10 a page give 3 pages, with entries 10 to 19 on page 2.
        String page2 = s.run("griefscan timeline " + id + " 2");
        assertContains(page2, "(Page 2/3)", "Next page: /griefscan timeline " + id + " 3");
        long first = s.now - 600;
        for (int i = 0; i < 25; i++) {
            String entry = TimeUtil.formatTime(first + i * 10L) + "  Broke STONE";
            // Breaks 10 s apart each form their own entry, and only indexes 10 to 19 may appear on
            // page 2.
            assertEquals(i >= 10 && i < 20, page2.contains(entry), entry);
        }
        String last = s.run("griefscan timeline " + id + " 3");
        // first + 240 is the 25th break, the last entry, on page 3 with no link onwards.
        assertContains(last, "(Page 3/3)", TimeUtil.formatTime(first + 240) + "  Broke STONE");
        assertFalse(last.contains("Next page"));
    }

    @Test
    void locationListsTheAreas() throws IOException {
        s.griefer().start().run("griefscan Griefer 1h");
        // All 22 of Griefer's rows lie within 20 blocks in one world, so they form a single area.
        assertContains(s.run("griefscan location " + id), "Area #1", "World:   world", "Actions: 22");
        // No ninth incident exists, so nothing is active under that id.
        assertContains(s.run("griefscan location " + id(9)), "Incident not active in memory");
    }

    @Test
    void rollbackPreviewConfirmAndItsRefusals() throws IOException {
        s.griefer().start().run("griefscan Griefer 1h");
        // A confirm without a preview has nothing pending.
        assertContains(s.run("griefscan rollback " + id + " confirm"), "No pending confirmation");
        s.run("griefscan rollback " + id + " preview");
        // A confirm naming an id other than the previewed one is refused.
        assertContains(s.run("griefscan rollback SR-20000101-001 confirm"), "Confirmation mismatch");
        s.run("griefscan rollback " + id + " preview");
        // Cancel drops the pending preview, so the next confirm finds nothing and no row has been
        // marked.
        assertContains(s.run("griefscan cancel"), "Pending rollback cancelled.");
        assertContains(s.run("griefscan rollback " + id + " confirm"), "No pending confirmation");
        assertEquals(0, rolledBack("Griefer"));

        // A fresh preview and confirm roll back all 22 actions, mark 22 rows, store the new status
        // with the console as actor and write an audit entry.
        assertContains(s.run("griefscan rollback " + id + " preview"), "ROLLBACK PREVIEW", "Affected actions: 22");
        assertContains(s.run("griefscan rollback " + id + " confirm"), "Rollback complete for " + id + ". 22 actions");
        assertEquals(22, rolledBack("Griefer"));
        assertContains(s.read("plugins/ZaltaLin/incidents/" + id + ".yml"), "status: ROLLED_BACK",
                "rolled-back-by: CONSOLE");
        assertContains(s.read("plugins/ZaltaLin/audit.log"), "Incident:      " + id, "Rollback:      COMPLETE");
    }

    @Test
    void historyPages() throws IOException {
        // Eleven bursts of 10 breaks, starting 8000 s ago and each 700 s later, leave gaps of 691
        // s, over the 600 s that splits windows, so each burst is its own incident at exactly the
        // 10-record minimum.
        for (int w = 0; w < 11; w++) {
            s.actions("Many", 0, "STONE", 10, 8000 - w * 700L, 1, "world", 100, 200);
        }
        // 3h reaches back 10800 s, past the oldest burst.
        assertContains(s.start().run("griefscan Many 3h"), "11 incident(s) detected");
        String page1 = s.run("griefscan history");
        // History shows 10 incidents a page, so 11 need two pages.
        assertContains(page1, "(Page 1/2)", "Use /griefscan history 2 for next page.");
        assertEquals(10, page1.lines().filter(l -> l.contains("| Many |")).count());
        String page2 = s.run("griefscan history 2");
        assertContains(page2, "(Page 2/2)");
        assertEquals(1, page2.lines().filter(l -> l.contains("| Many |")).count());
    }

    @Test
    void reloadAppliesTheEditedConfig() throws IOException {
        s.griefer().start();
        // Lowering max-time and reloading makes a 2h scan exceed the new limit.
        s.setConfig("scan.max-time", "1h");
        assertContains(s.run("griefscan reload"), "Configuration reloaded.");
        assertContains(s.run("griefscan Griefer 2h"), "Time exceeds maximum allowed: 1h");
    }

    @Test
    void tabCompletion() throws IOException {
        s.griefer().start().run("griefscan Griefer 1h");
        // tab prints the completions joined by commas; ro matches only rollback, and SR matches
        // the one stored id.
        assertContains(s.run("tab griefscan ro"), "Tab: rollback\n");
        assertContains(s.run("tab griefscan inspect SR"), "Tab: " + id + "\n");
        // The trailing space makes an empty third argument, which matches both modes in list
        // order.
        assertContains(s.run("tab griefscan rollback " + id + " "), "Tab: preview, confirm\n");
    }

    @Test
    void menus() throws IOException {
        // 25 spread breaks plus a chest opened 500 s ago give Griefer 26 rows.
        spread().actions("Griefer", 2, "CHEST", 1, 500, 0, "world", 105, 200).start().run("griefscan Griefer 1h");
        // op lets Admin open the menus; the session prints each opened inventory's title and its
        // named slots.
        assertContains(s.run("op Admin", "@Admin griefscan"), "Inventory: ZaltaLin", "slot 11: Incidents",
                "slot 15: Scan Player");
        // Slot 15 answers with the usage line instead of scanning.
        assertContains(s.run("@Admin click 15"), "Usage: /griefscan <player>");
        assertContains(s.run("@Admin griefscan", "@Admin click 11"), "Recent Incidents", id + " | Griefer");

        // Slot 20 opens the timeline pages; 53 goes forward, 45 back, 48 returns to the incident
        // and 49 to the main menu.
        assertContains(s.run("@Admin griefscan inspect " + id), "Inventory: Incident: " + id, "slot 20: Timeline");
        assertContains(s.run("@Admin click 20"), "Inventory: Timeline: " + id, "Page 1/4");
        assertContains(s.run("@Admin click 53"), "Page 2/4");
        assertContains(s.run("@Admin click 45"), "Page 1/4");
        assertContains(s.run("@Admin click 48"), "Inventory: Incident: " + id);
        assertContains(s.run("@Admin click 49"), "Inventory: ZaltaLin");

        // The rollback menu is reopened from slot 31 of the incident menu before each click.
        String[] rollbackMenu = {"@Admin griefscan inspect " + id, "@Admin click 31"};
        assertContains(s.run(rollbackMenu), "Inventory: Rollback: " + id, "slot 38: ✓ CONFIRM ROLLBACK");
        // Slot 19 previews and slot 42 cancels.
        assertContains(s.run("@Admin click 19"), "ROLLBACK PREVIEW");
        s.run(rollbackMenu);
        assertContains(s.run("@Admin click 42"), "Pending rollback cancelled.");
        s.run(rollbackMenu);
        s.run("@Admin click 21");
        s.run(rollbackMenu);
        // After slot 21 and a reopened menu, confirming rolls back 25 of the 26 rows, and the
        // chest interaction row stays unmarked.
        assertContains(s.run("@Admin click 38"), "Rollback complete for " + id + ". 25 actions");
        assertEquals(25, rolledBack("Griefer"));
        assertFalse(s.read(HISTORY).contains("CHEST,2,world,rolled-back"));
    }

    @Test
    void multiPlayerDetectionOnAndOff() throws IOException {
        // Helper breaks ore near Griefer at the same time, Far breaks dirt about 300 blocks away
        // along x, and Late breaks dirt nearby but later.
        s.griefer()
                .actions("Helper", 0, "DIAMOND_ORE", 5, 850, 2, "world", 110, 210)
                .actions("Far", 0, "DIRT", 5, 850, 2, "world", 400, 200)
                .actions("Late", 0, "DIRT", 5, 300, 2, "world", 110, 205)
                .start();
        // Rolling back Griefer's incident also marks Helper's 5 rows and leaves Far's and Late's
        // rows alone, and only Helper is stored as another player.
        s.run("griefscan Griefer 1h", "griefscan rollback " + id + " preview", "griefscan rollback " + id + " confirm");
        assertContains(s.read("plugins/ZaltaLin/incidents/" + id + ".yml"), "other-players:\n- Helper\nstart-time");
        assertEquals(5, rolledBack("Helper"));
        assertEquals(0, rolledBack("Far") + rolledBack("Late"));

        // With multi-player detection off, a second scan stores id 002 with an empty other-players
        // list.
        s.setConfig("multi-player.enabled", false);
        s.run("griefscan reload", "griefscan Griefer 1h");
        assertContains(s.read("plugins/ZaltaLin/incidents/" + id(2) + ".yml"), "other-players: []");
    }
}
