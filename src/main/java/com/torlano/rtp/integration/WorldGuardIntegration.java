/*
 * Reports whether a location falls inside any WorldGuard region whose ID is listed to avoid, using
 * reflection so this class needs no compile-time WorldGuard dependency.
 */
package com.torlano.rtp.integration;

import com.torlano.rtp.TorlanoRTP;

import java.util.List;

import org.bukkit.Location;

public final class WorldGuardIntegration {
    private final TorlanoRTP plugin;
    private final boolean available;

    public WorldGuardIntegration(TorlanoRTP plugin) {
        this.plugin = plugin;
        this.available = plugin.getServer().getPluginManager().getPlugin("WorldGuard") != null;
    }

    public boolean available() {
        return available;
    }

    public boolean allowed(Location loc, List<String> avoid) {
        // The avoid-regions switch defaults to true when unset; with it off or WorldGuard absent,
        // every location passes.
        if (!available || !plugin.getConfig().getBoolean("worldguard.avoid-regions", true)) return true;

        try {
            Class<?> worldGuardClass = Class.forName("com.sk89q.worldguard.WorldGuard");
            Object instance = worldGuardClass.getMethod("getInstance").invoke(null);
            Object platform = worldGuardClass.getMethod("getPlatform").invoke(instance);
            Object regionContainer = platform.getClass().getMethod("getRegionContainer").invoke(platform);
            Object query = regionContainer.getClass().getMethod("createQuery").invoke(regionContainer);

            Class<?> adapterClass = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
            Object adaptedLocation = adapterClass.getMethod("adapt", Location.class).invoke(null, loc);

            // The parameter type is the adapted object's runtime class, so the method must be
            // declared for exactly that class.
            Object set = query.getClass().getMethod("getApplicableRegions", adaptedLocation.getClass()).invoke(query, adaptedLocation);
            Object regions = set.getClass().getMethod("getRegions").invoke(set);
            for (Object region : (Iterable<?>) regions) {
                String id = (String) region.getClass().getMethod("getId").invoke(region);
                // Matching uses List.contains, so region IDs must equal the configured strings
                // exactly, including case.
                if (avoid.contains(id)) return false;
            }
            return true;
        } catch (Throwable ignored) {
            return true;
        }
    }
}
