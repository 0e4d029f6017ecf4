/*
 * Searches for a random safe standing spot in a configured world and delivers it through a
 * CompletableFuture. Each attempt picks X/Z off-thread through the scheduler adapter, then runs
 * the block checks in that location's region task. A failed or throwing check starts the next
 * attempt from there. The future completes with the first safe Location, or with null when the
 * world is missing or attempts run out. Safety combines the world border margin, the Y range,
 * spawn distance, WorldGuard regions and material rules read from the plugin config on each check.
 */
package com.torlano.rtp.location;

import com.torlano.rtp.TorlanoRTP;
import com.torlano.rtp.config.WorldSettings;
import com.torlano.rtp.integration.WorldGuardIntegration;
import com.torlano.rtp.scheduler.SchedulerAdapter;
import com.torlano.rtp.world.WorldResolver;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class LocationGenerator {
    private final TorlanoRTP plugin;
    private final SchedulerAdapter scheduler;
    private final LocationCache cache;
    private final WorldGuardIntegration wg;

    public LocationGenerator(TorlanoRTP plugin, SchedulerAdapter scheduler, LocationCache cache, WorldGuardIntegration wg) {
        this.plugin = plugin;
        this.scheduler = scheduler;
        this.cache = cache;
        this.wg = wg;
    }

    public CompletableFuture<Location> find(Player player, WorldSettings cfg) {
        CompletableFuture<Location> result = new CompletableFuture<>();
        World world = WorldResolver.find(cfg.name()).orElse(null);
        if (world == null) {
            result.complete(null);
            return result;
        }
        // A configured attempt count of zero or less still gets one try.
        int attempts = Math.max(1, cfg.maxAttempts());
        searchAttempt(player, cfg, world, attempts, result, 0, null, null, null);
        return result;
    }

    public CompletableFuture<Location> findAround(Player player, WorldSettings cfg, int centerX, int centerZ, int radius) {
        CompletableFuture<Location> result = new CompletableFuture<>();
        World world = WorldResolver.find(cfg.name()).orElse(null);
        if (world == null) {
            result.complete(null);
            return result;
        }
        int attempts = Math.max(1, cfg.maxAttempts());
        // A radius below 1 is raised to 1 so the sample circle is never empty.
        searchAttempt(player, cfg, world, attempts, result, 0, centerX, centerZ, Math.max(1, radius));
        return result;
    }

    /**
     * Null targetX/targetZ select the configured shape, and non-null values select a circle around
     * that point; attempt counts up from 0 toward attempts.
     */
    private void searchAttempt(Player player, WorldSettings cfg, World world, int attempts,
                               CompletableFuture<Location> result, int attempt,
                               Integer targetX, Integer targetZ, Integer searchRadius) {
        // Checked again inside both tasks, so nothing runs after completion.
        if (result.isDone()) return;
        if (attempt >= attempts) {
            result.complete(null);
            return;
        }

        scheduler.async(() -> {
            if (result.isDone()) return;
            ThreadLocalRandom random = ThreadLocalRandom.current();
            int x;
            int z;
            if (targetX != null && targetZ != null) {
                double angle = random.nextDouble(0, Math.PI * 2);
                // The square root spreads points evenly over the disc's area. With radius 100 and
                // a random value of 0.25, the distance is 50.
                double distance = Math.sqrt(random.nextDouble()) * searchRadius;
                x = targetX + (int) (Math.cos(angle) * distance);
                z = targetZ + (int) (Math.sin(angle) * distance);
            } else if (cfg.shape() == WorldSettings.Shape.CIRCLE) {
                double angle = random.nextDouble(0, Math.PI * 2);
                double distance = Math.sqrt(random.nextDouble()) * cfg.radius();
                x = cfg.centerX() + (int) (Math.cos(angle) * distance);
                z = cfg.centerZ() + (int) (Math.sin(angle) * distance);
            } else {
                // Bounds are ordered here, so swapped min/max values in the config still work.
                int minX = Math.min(cfg.minX(), cfg.maxX());
                int maxX = Math.max(cfg.minX(), cfg.maxX());
                int minZ = Math.min(cfg.minZ(), cfg.maxZ());
                int maxZ = Math.max(cfg.minZ(), cfg.maxZ());
                // nextInt excludes its upper bound, so +1 makes maxX and maxZ reachable.
                x = random.nextInt(minX, maxX + 1);
                z = random.nextInt(minZ, maxZ + 1);
            }

            Location region = new Location(world, x + 0.5, 0, z + 0.5);
            // The block reads in findSafe run in this region task, and the next attempt is
            // scheduled from within it.
            scheduler.region(region, () -> {
                if (result.isDone()) return;
                try {
                    Location safe = findSafe(player, cfg, world, x, z);
                    if (safe != null) result.complete(safe);
                    else searchAttempt(player, cfg, world, attempts, result, attempt + 1, targetX, targetZ, searchRadius);
                } catch (Throwable throwable) {
                    // The error is logged and the search continues instead of leaving the future
                    // incomplete.
                    plugin.getLogger().warning("RTP safety check failed in world '" + world.getName() + "' at " + x + ", " + z + ": " + throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
                    searchAttempt(player, cfg, world, attempts, result, attempt + 1, targetX, targetZ, searchRadius);
                }
            });
        });
    }

    private Location findSafe(Player player, WorldSettings cfg, World world, int x, int z) {
        if (world == null) return null;

        if (plugin.getConfig().getBoolean("border.respect", true)) {
            WorldBorder border = world.getWorldBorder();
            // With a border of size 2000 centred at 0 and the default margin of 16, the block
            // centre must satisfy |x+0.5| <= 984 on each axis. A negative margin is clamped to 0.
            double safeMargin = Math.max(0.0, plugin.getConfig().getDouble("border.margin", 16.0));
            double half = border.getSize() / 2.0;
            double centerX = border.getCenter().getX();
            double centerZ = border.getCenter().getZ();

            if (Math.abs((x + 0.5) - centerX) > half - safeMargin || Math.abs((z + 0.5) - centerZ) > half - safeMargin) return null;
        }

        int surface = world.getHighestBlockYAt(x, z);
        // The cap keeps the head block at y+1 within the world's maximum height.
        int maxY = Math.min(cfg.maxY(), world.getMaxHeight() - 2);
        // The scan starts one block above the highest block, or at maxY if that is lower.
        int startY = Math.min(maxY, surface + 1);
        // The floor keeps the ground block at y-1 at or above the world's minimum height.
        int minY = Math.max(cfg.minY(), world.getMinHeight() + 1);

        if (startY < minY) return null;

        double minimumDistance = plugin.getConfig().getDouble("safety.minimum-spawn-distance", 500);
        // Comparing squared distances avoids a square root: the default 500 becomes 250000.
        double minimumDistanceSquared = minimumDistance * minimumDistance;
        // A distance of 0 or less turns the spawn check off, because spawnLocation stays null.
        Location spawnLocation = minimumDistance > 0 ? world.getSpawnLocation() : null;

        // The scan runs top-down, so the highest valid spot in the column wins.
        for (int y = startY; y >= minY; y--) {
            Block feet = world.getBlockAt(x, y, z);
            Block head = world.getBlockAt(x, y + 1, z);
            Block ground = world.getBlockAt(x, y - 1, z);

            // Feet and head must be passable and not dangerous, and the block below must pass the
            // ground rules.
            if (!safeMaterial(feet.getType()) || !safeMaterial(head.getType()) || !safeGround(ground.getType()) || feet.getType().isSolid() || head.getType().isSolid()) continue;

            Location destination = new Location(world, x + 0.5, y, z + 0.5);

            if (spawnLocation != null && sameWorld(destination, spawnLocation) && destination.distanceSquared(spawnLocation) < minimumDistanceSquared) continue;

            // The region list is read from config for each candidate Y.
            if (!wg.allowed(destination, plugin.getConfig().getStringList("worldguard.regions"))) continue;

            // Reject spots whose surrounding ground contains dangerous blocks
            int nearbyRadius = Math.max(0, plugin.getConfig().getInt("safety.nearby-radius", 1));
            boolean dangerousArea = false;
            // With the default radius of 1, this checks the 3x3 ground layer under the spot,
            // including the block directly underneath. The outer loop stops once danger is found.
            for (int xx = -nearbyRadius; xx <= nearbyRadius && !dangerousArea; xx++) {
                for (int zz = -nearbyRadius; zz <= nearbyRadius; zz++) {
                    Material material = world.getBlockAt(x + xx, y - 1, z + zz).getType();
                    if (isDanger(material)) {
                        dangerousArea = true;
                        break;
                    }
                }
            }
            if (dangerousArea) continue;

            return destination;
        }

        return null;
    }

    private boolean sameWorld(Location a, Location b) {
        // Null locations or worlds count as different worlds, which skips the spawn-distance
        // check.
        return a != null && b != null && a.getWorld() != null && b.getWorld() != null && a.getWorld().equals(b.getWorld());
    }

    private boolean safeMaterial(Material material) {
        // All three air types always qualify. Any other block qualifies only if it is not solid
        // and not dangerous.
        return material == Material.AIR || material == Material.CAVE_AIR || material == Material.VOID_AIR || (!isDanger(material) && !material.isSolid());
    }

    private boolean safeGround(Material material) {
        if (isBlacklisted(material) || isDanger(material)) return false;
        boolean whitelist = plugin.getConfig().getBoolean("safety.whitelist-mode", false);
        List<String> allowed = plugin.getConfig().getStringList("safety.allowed-ground");
        // When whitelist mode is off, any ground that is neither blacklisted nor dangerous is
        // accepted. When it is on, the material name must also be listed in allowed-ground.
        return !whitelist || allowed.contains(material.name());
    }

    private boolean isBlacklisted(Material material) {
        return plugin.getConfig().getStringList("safety.blacklist-blocks").contains(material.name());
    }

    private boolean isDanger(Material material) {
        if (isBlacklisted(material)) return true;
        // Water is dangerous unless water-allowed is true, and that default is false.
        if (material == Material.WATER && !plugin.getConfig().getBoolean("safety.water-allowed", false)) return true;
        // The blocked list adds to the fixed hazard set. It cannot remove any of the built-in
        // hazards.
        return plugin.getConfig().getStringList("safety.blocked").contains(material.name()) || switch (material) {
            case LAVA, FIRE, SOUL_FIRE, MAGMA_BLOCK, CACTUS, SWEET_BERRY_BUSH, POWDER_SNOW, CAMPFIRE, SOUL_CAMPFIRE,
                 WITHER_ROSE, POINTED_DRIPSTONE, END_PORTAL, END_GATEWAY, NETHER_PORTAL -> true;
            default -> false;
        };
    }
}
