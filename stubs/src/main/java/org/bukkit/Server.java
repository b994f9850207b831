// Stand-in for the Bukkit/Paper server (stubs/, not the real server): a console host that does the
// server's part for this project's tries and tests and no more. It loads each plugin.yml on its
// classpath (dependencies first), creates and enables each main class, then reads console lines
// until the input ends and disables the plugins. The lines it takes are listed in the README.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface; here it is a concrete console host with its own main, task
 * queue and output.
 */
public class Server {

    private final File root;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final BlockingQueue<Runnable> mainThreadTasks = new LinkedBlockingQueue<>();
    private final AtomicInteger pendingTasks = new AtomicInteger();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Server-async");
        thread.setDaemon(true);
        return thread;
    });

    /** The console: it holds every permission. */
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print(getName(), message); }
        // The console passes every node here, even one whose plugin.yml default is false; in
        // Bukkit such a node is false for the console too.
        @Override public boolean hasPermission(String node) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };

    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.put(name, new World(name));
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File("."), out);
        server.start(Set.of());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.execute(line);
        }
        server.stop();
    }

    /** Loads and enables every plugin.yml on the classpath but those named in leaveOut. */
    public void start(Collection<String> leaveOut) throws IOException {
        List<Map.Entry<URL, Map<String, Object>>> pending = new ArrayList<>();
        Enumeration<URL> urls = Server.class.getClassLoader().getResources("plugin.yml");
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            try (InputStream in = url.openStream()) {
                Map<String, Object> description = new Yaml().load(in);
                if (!leaveOut.contains(description.get("name"))) {
                    pending.add(new AbstractMap.SimpleEntry<>(url, description));
                }
            }
        }
        // Only depend counts for the order here, not softdepend or loadbefore, and a cycle falls
        // back to the first waiting plugin instead of being refused as in Bukkit.
        while (!pending.isEmpty()) {
            // The first plugin none of whose dependencies is still waiting to load.
            Map.Entry<URL, Map<String, Object>> next = pending.stream()
                    .filter(p -> depends(p.getValue()).stream().noneMatch(dep -> pending.stream()
                            .anyMatch(o -> dep.equals(o.getValue().get("name")))))
                    .findFirst().orElse(pending.get(0));
            pending.remove(next);
            load(next.getKey(), next.getValue());
            drainTasks();
        }
    }

    private static List<String> depends(Map<String, Object> description) {
        return description.get("depend") instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    private void load(URL url, Map<String, Object> description) {
        String name = String.valueOf(description.get("name"));
        // A missing dependency only warns here; Bukkit does not load such a plugin.
        for (String dependency : depends(description)) {
            if (pluginManager.getPlugin(dependency) == null) {
                print("Server", "WARNING: " + name + " depends on " + dependency + ", which is not loaded");
            }
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            print("Server", "ERROR: could not load " + name + ": " + e);
            return;
        }
        plugin.init(this, name, url);
        pluginManager.addPlugin(plugin);
        // The default is kept as lower-cased text, so only true, false, op and not op take effect
        // in Player; Bukkit also accepts spellings such as !op or isop.
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, spec) -> permissionDefaults.put(String.valueOf(node),
                    spec instanceof Map<?, ?> m && m.containsKey("default")
                            ? String.valueOf(m.get("default")).toLowerCase() : "op"));
        }
        // Only command names are read: aliases, usage and permission entries are ignored, and a
        // later plugin's command of the same name replaces the earlier one, while Bukkit also
        // registers aliases and a plugin:name form.
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) {
                commands.put(String.valueOf(command).toLowerCase(), new PluginCommand(String.valueOf(command), plugin));
            }
        }
        try {
            pluginManager.enablePlugin(plugin);
        } catch (RuntimeException e) {
            print("Server", "ERROR: " + name + " failed to enable: " + e);
            e.printStackTrace();
            pluginManager.disablePlugin(plugin);
        }
    }

    /** Disables the plugins, last loaded first. */
    public void stop() {
        List<JavaPlugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        for (JavaPlugin plugin : plugins) pluginManager.disablePlugin(plugin);
        drainTasks();
        asyncPool.shutdown();
    }

    /** Takes one console line, then waits until every task that it started has run. */
    public void execute(String line) {
        out.println("> " + line);
        String text = line.strip();
        try {
            String[] words = text.split("\\s+");
            if (text.isEmpty() || text.startsWith("#")) {
                return;
            } else if (words[0].equals("op") && words.length == 2) {
                getOrCreatePlayer(words[1]).setOp(true);
                print("Server", "Made " + words[1] + " a server operator");
            } else if (words[0].equals("perm") && words.length == 3) {
                getOrCreatePlayer(words[1]).grant(words[2]);
                print("Server", "Granted " + words[2] + " to " + words[1]);
            } else if (words[0].startsWith("@") && words.length >= 2) {
                Player player = getOrCreatePlayer(words[0].substring(1));
                String rest = line.stripLeading().substring(words[0].length()).stripLeading();
                if (words[1].equals("click") && words.length == 3) {
                    click(player, Integer.parseInt(words[2]));
                } else {
                    run(player, rest);
                }
            } else {
                run(console, line.stripLeading());
            }
        } catch (RuntimeException e) {
            print("Server", "ERROR: " + e);
            e.printStackTrace();
        }
        drainTasks();
    }

    private void run(CommandSender sender, String text) {
        if (text.startsWith("tab ")) {
            tab(sender, text.substring(4));
        } else {
            dispatchCommand(sender, text);
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!command.getPlugin().isEnabled()) {
            sender.sendMessage("Cannot execute command '" + words[0] + "' in plugin "
                    + command.getPlugin().getName() + " - plugin is disabled.");
            return false;
        }
        // In Bukkit a command without an executor runs its plugin's onCommand; here it does
        // nothing.
        if (command.getExecutor() == null) return false;
        try {
            // The command's plugin.yml permission is not checked and a false result sends no usage
            // message, unlike Bukkit.
            return command.getExecutor().onCommand(sender, command, words[0],
                    Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace();
            return false;
        }
    }

    /** Prints the completions of the partial line; the last word may be empty after a trailing space. */
    private void tab(CommandSender sender, String partial) {
        String[] words = partial.stripLeading().replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        List<String> options = null;
        // When no completer is set or it gives null, Bukkit offers matching online player names;
        // here that prints (none).
        if (command != null && command.getPlugin().isEnabled() && command.getTabCompleter() != null) {
            String[] args = words.length > 1 ? Arrays.copyOfRange(words, 1, words.length) : new String[] {""};
            options = command.getTabCompleter().onTabComplete(sender, command, words[0], args);
        }
        sender.sendMessage("Tab: " + (options == null || options.isEmpty() ? "(none)" : String.join(", ", options)));
    }

    private void click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            print(player.getName(), "(no inventory open)");
            return;
        }
        pluginManager.callEvent(new InventoryClickEvent(view, player, slot));
    }

    public void schedule(Runnable task, boolean async) {
        pendingTasks.incrementAndGet();
        Runnable counted = () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                print("Server", "ERROR in task: " + e);
                e.printStackTrace();
            } finally {
                pendingTasks.decrementAndGet();
            }
        };
        if (async) asyncPool.execute(counted); else mainThreadTasks.add(counted);
    }

    /** Runs main-thread tasks here until no task is left anywhere. */
    private void drainTasks() {
        while (pendingTasks.get() > 0) {
            try {
                Runnable task = mainThreadTasks.poll(10, TimeUnit.MILLISECONDS);
                if (task != null) task.run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void print(String name, String message) {
        out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** Prints the title and each slot that holds an item with a visible name, with its lore. */
    public void printInventory(Player player, InventoryView view) {
        print(player.getName(), "Inventory: " + view.getTitle());
        Inventory inventory = view.getTopInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || !item.hasItemMeta()) continue;
            ItemMeta meta = item.getItemMeta();
            if (!meta.hasDisplayName() || ChatColor.stripColor(meta.getDisplayName()).isBlank()) continue;
            StringBuilder line = new StringBuilder("  slot " + slot + ": " + meta.getDisplayName());
            if (meta.hasLore()) meta.getLore().forEach(l -> line.append(" | ").append(l));
            print(player.getName(), line.toString());
        }
    }

    private Player getOrCreatePlayer(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new Player(this, name));
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    /** The plugin.yml default of a declared permission node (true, false, op or not op), else null. */
    public String getPermissionDefault(String node) {
        return permissionDefaults.get(node);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public World getWorld(String name) { return worlds.get(name); }
    public File getRoot() { return root; }
}
