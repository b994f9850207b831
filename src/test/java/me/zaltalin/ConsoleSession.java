package me.zaltalin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Runs the console server of stubs/ in a folder, with a CoreProtect history that the test writes,
 * and hands back what each batch of lines printed.
 */
public final class ConsoleSession {

    public final Path root;
    public final long now = System.currentTimeMillis() / 1000;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private Server server;
    private int mark;

    public ConsoleSession(Path root) {
        this.root = root;
    }

    /** Writes count actions of one kind by user: the first secondsAgo seconds ago, each next one step seconds and one block along x later. */
    public ConsoleSession actions(String user, int action, String type, int count, long secondsAgo, int step,
                                  String world, int x, int z) throws IOException {
        Path history = root.resolve("plugins/CoreProtect/history.txt");
        Files.createDirectories(history.getParent());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            rows.append(now - secondsAgo + (long) i * step).append(',').append(user).append(',').append(x + i)
                .append(",64,").append(z).append(',').append(type).append(',').append(action).append(',')
                .append(world).append('\n');
        }
        Files.writeString(history, rows, UTF_8, CREATE, APPEND);
        return this;
    }

    /** Griefer, a quarter of an hour ago: 20 stone blocks broken 3 s apart, a chest opened and TNT placed. */
    public ConsoleSession griefer() throws IOException {
        actions("Griefer", 0, "STONE", 20, 900, 3, "world", 100, 200);
        actions("Griefer", 2, "CHEST", 1, 800, 0, "world", 105, 201);
        return actions("Griefer", 1, "TNT", 1, 790, 0, "world", 106, 202);
    }

    public ConsoleSession start(String... leaveOut) throws IOException {
        server = new Server(root.toFile(), new PrintStream(bytes, true, UTF_8));
        server.start(Set.of(leaveOut));
        return this;
    }

    /** Feeds the lines and returns all that was printed since the last call. */
    public String run(String... lines) {
        for (String line : lines) server.execute(line);
        String all = bytes.toString(UTF_8);
        String out = all.substring(mark);
        mark = all.length();
        return out;
    }

    public void stop() {
        if (server != null) server.stop();
    }

    public String read(String path) throws IOException {
        return Files.readString(root.resolve(path));
    }

    /** Sets a key of the plugin's config.yml; "griefscan reload" or a restart reads it. */
    public void setConfig(String path, Object value) throws IOException {
        File file = root.resolve("plugins/ZaltaLin/config.yml").toFile();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
    }

    /** The id of today's nth incident. */
    public static String id(int n) {
        return String.format("SR-%s-%03d", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), n);
    }

    public static void assertContains(String output, String... parts) {
        for (String part : parts) {
            assertTrue(output.contains(part), () -> "missing \"" + part + "\" in:\n" + output);
        }
    }

    public ZaltaLin plugin() {
        return (ZaltaLin) Bukkit.getPluginManager().getPlugin("ZaltaLin");
    }
}
