/*
 * Runs tasks on Folia. The constructor fetches the server's async and region schedulers once, by
 * reflection, and fails with `IllegalStateException` if either is missing. Later calls find the
 * scheduler methods by name. Entity-bound delays go straight through the player's own scheduler.
 */
package com.torlano.rtp.scheduler;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class FoliaAdapter implements SchedulerAdapter {
    private final Plugin p; private final Object async; private final Object region;
    FoliaAdapter(Plugin p) {
        this.p = p;
        try {
            this.async = p.getServer().getClass().getMethod("getAsyncScheduler").invoke(p.getServer());
            this.region = p.getServer().getClass().getMethod("getRegionScheduler").invoke(p.getServer());
        } catch (Exception e) { throw new IllegalStateException("Folia scheduler unavailable", e); }
    }
    /**
     * The consumer receives the scheduled-task handle, which is ignored.
     */
    public void async(Runnable task) { invoke(async, "runNow", p, (Consumer<Object>) x -> task.run()); }
    // One tick is 50 ms; the async scheduler takes a delay with a time unit.
    public void later(long ticks, Runnable task) { invoke(async, "runDelayed", p, (Consumer<Object>) x -> task.run(), ticks * 50L, TimeUnit.MILLISECONDS); }
    /**
     * Runs the task on the region that owns the given location.
     */
    public void region(Location location, Runnable task) { invoke(region, "execute", p, location, task); }
    /**
     * The delay is clamped to at least one tick because the entity scheduler rejects smaller
     * delays. The empty runnable is the retired callback, used if the player is removed first.
     */
    public void entityLater(Player player, long ticks, Runnable task) { player.getScheduler().runDelayed(p, scheduledTask -> task.run(), () -> {}, Math.max(1, ticks)); }
    // Calls the first public method with a matching name and argument count that accepts the arguments.
    private static void invoke(Object target, String name, Object... args) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Any exception from a candidate, including one thrown by the called method
                // itself, moves on to the next candidate; if none succeeds, the loop ends at the
                // throw below.
                try { method.invoke(target, args); return; } catch (Exception ignored) {}
            }
        }
        throw new IllegalStateException("Unable to invoke scheduler method " + name);
    }
}
