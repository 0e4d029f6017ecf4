// Stand-in for Paper's API: the server's worlds, players, plug-ins, services, inventories and schedulers, with tasks run by tick().
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private record Task(long due, long order, Runnable task) {}
    private final String name; private final boolean folia;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final AsyncScheduler asyncScheduler = new AsyncScheduler(this);
    private final RegionScheduler regionScheduler = new RegionScheduler(this);
    private final PriorityQueue<Task> tasks = new PriorityQueue<>(Comparator.comparingLong(Task::due).thenComparingLong(Task::order));
    private final Map<String, Boolean> permissionDefaults = new LinkedHashMap<>();
    private final List<String> output = new ArrayList<>();
    private long tick; private long order;

    public Server(String name, boolean folia) { this.name = name; this.folia = folia; }
    public String getName() { return name; }
    public boolean isFolia() { return folia; }
    public void addWorld(World world) { worlds.put(world.getName().toLowerCase(Locale.ROOT), world); }
    public World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }
    public List<World> getWorlds() { return List.copyOf(worlds.values()); }
    /**
     * Returns the live, writable list that callers join and remove players through; Bukkit's
     * collection is an unmodifiable view.
     */
    public List<Player> getOnlinePlayers() { return players; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public AsyncScheduler getAsyncScheduler() { return asyncScheduler; }
    public RegionScheduler getRegionScheduler() { return regionScheduler; }
    /**
     * Accepts any size, while Bukkit throws IllegalArgumentException for a chest size that is not
     * a multiple of 9 from 9 to 54.
     */
    public Inventory createInventory(InventoryHolder holder, int size, Component title) { return new Inventory(holder, size, title); }
    public Map<String, Boolean> getPermissionDefaults() { return permissionDefaults; }

    public void schedule(long delayTicks, Runnable task) { tasks.add(new Task(tick + Math.max(1, delayTicks), order++, task)); }
    public void tick() {
        tick++;
        while (!tasks.isEmpty() && tasks.peek().due() <= tick) {
            try { tasks.poll().task().run(); } catch (RuntimeException e) { print("[server] task failed: " + e); }
        }
    }
    public void print(String line) { output.add(line); System.out.println(line); }
    public List<String> getOutput() { return output; }
}
