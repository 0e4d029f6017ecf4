/*
 * Abstracts task scheduling. `create` picks the Folia implementation when Folia's regionized
 * server class can be loaded, and the Paper one otherwise.
 */
package com.torlano.rtp.scheduler;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface SchedulerAdapter {
    void async(Runnable task);
    void later(long ticks, Runnable task);
    void region(Location location, Runnable task);
    void entityLater(Player player, long ticks, Runnable task);

    static SchedulerAdapter create(Plugin plugin) {
        boolean folia = has("io.papermc.paper.threadedregions.RegionizedServer");
        return folia ? new FoliaAdapter(plugin) : new PaperAdapter(plugin);
    }
    static boolean has(String className) {
        // Any failure to load the class, including linkage errors, counts as absent.
        try { Class.forName(className); return true; } catch (Throwable ignored) { return false; }
    }
}
