// Stand-in for Paper's API: Folia's region scheduler, run by the server's tick.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class RegionScheduler {
    private final Server server;
    public RegionScheduler(Server server) { this.server = server; }
    /**
     * The location is ignored and the task runs on the next tick, unlike Folia, which runs it on
     * the location's region.
     */
    public void execute(Plugin plugin, Location location, Runnable task) { server.schedule(0, task); }
}
