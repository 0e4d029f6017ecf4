// Stand-in for Paper's API: Folia's async scheduler, run by the server's tick.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class AsyncScheduler {
    private final Server server;
    public AsyncScheduler(Server server) { this.server = server; }
    /**
     * Hands the task null, where Folia passes its ScheduledTask.
     */
    public void runNow(Plugin plugin, Consumer<ScheduledTask> task) { server.schedule(0, () -> task.accept(null)); }
    public void runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) { server.schedule(unit.toMillis(delay) / 50, () -> task.accept(null)); }
}
