// Stand-in for Paper's API: tasks run by the server's tick; on Folia each call throws, as Folia's does.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Server server;
    public BukkitScheduler(Server server) { this.server = server; }
    public void runTask(Plugin plugin, Runnable task) { runTaskLater(plugin, task, 0); }
    public void runTaskAsynchronously(Plugin plugin, Runnable task) { runTaskLater(plugin, task, 0); }
    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        if (server.isFolia()) throw new UnsupportedOperationException("Not supported on Folia");
        server.schedule(delay, task);
    }
}
