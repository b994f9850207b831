// Stand-in for the Bukkit API (stubs/, not the real server): the loaded plugins and their listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Map.Entry<Listener, Plugin>> listeners = new ArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Registers the listener even when the plugin is disabled, unlike Bukkit, which throws in
        // that case.
        listeners.add(Map.entry(listener, plugin));
    }

    /** Hands the event to every @EventHandler method, of an enabled plugin, that takes its type. */
    public void callEvent(Object event) {
        for (Map.Entry<Listener, Plugin> entry : listeners) {
            if (!entry.getValue().isEnabled()) continue;
            for (Method method : entry.getKey().getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(entry.getKey(), event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // A handler's exception is rethrown here and stops delivery, unlike
                        // Bukkit, which logs it and goes on to the other handlers.
                        throw new IllegalStateException("Could not pass event to "
                                + entry.getValue().getName(), e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
    }
}
