// Stand-in for Paper's API: the loaded plug-ins by name, and listeners that receive every event their @EventHandler methods take.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }
    public void callEvent(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                // Ignores each handler's priority and ignoreCancelled and calls methods in
                // reflection order; Bukkit sorts handlers by priority and skips cancelled events
                // where asked.
                if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1 || !method.getParameterTypes()[0].isInstance(event)) continue;
                try { method.setAccessible(true); method.invoke(listener, event); } catch (ReflectiveOperationException e) { throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e); }
            }
        }
    }
}
