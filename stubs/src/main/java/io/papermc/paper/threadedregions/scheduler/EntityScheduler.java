// Stand-in for Paper's API: an entity's scheduler, run by the server's tick; a task whose player has left is retired.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {
    private final Server server; private final Player player;
    public EntityScheduler(Server server, Player player) { this.server = server; this.player = player; }
    /**
     * The consumer receives null here, where Paper passes the task's ScheduledTask.
     */
    public void runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        server.schedule(delayTicks, () -> { if (player.isOnline()) task.accept(null); else retired.run(); });
    }
}
