/*
 * Runs tasks with the Bukkit scheduler. Async work goes to worker threads, and delays count ticks
 * on the main thread. The region call ignores the location and queues the task for the main
 * thread's next tick.
 */
package com.torlano.rtp.scheduler;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class PaperAdapter implements SchedulerAdapter {
    private final Plugin p; PaperAdapter(Plugin p) { this.p = p; }
    public void async(Runnable task) { p.getServer().getScheduler().runTaskAsynchronously(p, task); }
    public void later(long ticks, Runnable task) { p.getServer().getScheduler().runTaskLater(p, task, ticks); }
    public void region(Location location, Runnable task) { p.getServer().getScheduler().runTask(p, task); }
    /**
     * Clamped to at least one tick, as the entity scheduler requires.
     */
    public void entityLater(Player player, long ticks, Runnable task) { player.getScheduler().runDelayed(p, scheduledTask -> task.run(), () -> {}, Math.max(1, ticks)); }
}
