/*
 * Handles random-teleport requests. Each request passes a series of gates: one request per player
 * at a time, an existing and enabled world, the world permission, the cooldown and whether the
 * player can afford the cost. It then hands the search to the location generator. The returned
 * future always completes normally, with the found location or with null for any rejection or
 * failed search. The `active` set works as a per-player lock, and every early return releases it.
 * The counters record requests, successes and failures. Rejections after the request counter is
 * raised count as neither success nor failure. Money is not taken here; callers use `charge` for
 * that.
 */
package com.torlano.rtp.manager;

import com.torlano.rtp.TorlanoRTP;
import com.torlano.rtp.config.ConfigManager;
import com.torlano.rtp.config.WorldSettings;
import com.torlano.rtp.cooldown.CooldownManager;
import com.torlano.rtp.economy.EconomyHook;
import com.torlano.rtp.location.LocationGenerator;
import com.torlano.rtp.scheduler.SchedulerAdapter;
import com.torlano.rtp.world.WorldResolver;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class RtpManager {
    private final TorlanoRTP plugin;
    private final SchedulerAdapter scheduler;
    private final ConfigManager configs;
    private final CooldownManager cooldowns;
    private final EconomyHook economy;
    private final LocationGenerator generator;
    /**
     * Synchronized because the removal in the `whenComplete` callback runs on whichever thread
     * completes the search, which need not be the caller's thread.
     */
    private final Set<UUID> active = Collections.synchronizedSet(new HashSet<>());
    /**
     * Raised once per request that gets past the duplicate check, so `requests` can exceed
     * `successes` plus `failures` by the number of gate rejections.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private final AtomicInteger success = new AtomicInteger();
    private final AtomicInteger failed = new AtomicInteger();

    public RtpManager(TorlanoRTP plugin, SchedulerAdapter scheduler, ConfigManager configs, CooldownManager cooldowns, EconomyHook economy, LocationGenerator generator) {
        this.plugin = plugin; this.scheduler = scheduler; this.configs = configs; this.cooldowns = cooldowns; this.economy = economy; this.generator = generator;
    }

    public CompletableFuture<Location> request(Player player, String worldName) {
        // Null centre values make `requestInternal` choose the generator's unbounded `find`
        // instead of `findAround`.
        return requestInternal(player, worldName, null, null, null);
    }

    public CompletableFuture<Location> requestAt(Player player, String worldName, int centerX, int centerZ, int radius) {
        return requestInternal(player, worldName, centerX, centerZ, radius);
    }

    private CompletableFuture<Location> requestInternal(Player player, String worldName, Integer centerX, Integer centerZ, Integer radius) {
        CompletableFuture<Location> future = new CompletableFuture<>();
        // `add` returns false when a search for this player is already running; the duplicate
        // resolves to null at once and is not counted in `requests`.
        if (!active.add(player.getUniqueId())) { future.complete(null); return future; }
        requests.incrementAndGet();
        World world = WorldResolver.find(worldName).orElse(null); WorldSettings settings = configs.world(worldName);
        if (world == null || settings == null || !settings.enabled()) { active.remove(player.getUniqueId()); future.complete(null); return future; }
        if (!player.hasPermission(settings.permission()) && !player.hasPermission("avenoxrtp.world.*")) { active.remove(player.getUniqueId()); future.complete(null); return future; }
        // Picks the cooldown key: with `per-world` true (also the default), a request for
        // "world_nether" uses the key "world_nether"; otherwise all worlds share "global".
        String key = configs.cooldown().getBoolean("per-world", true) ? worldName : "global";
        // Skipped entirely when cooldowns are disabled or the player holds the bypass node, whose
        // name is read from config with a fallback.
        if (configs.cooldown().getBoolean("enabled", true) && !player.hasPermission(configs.cooldown().getString("bypass-permission", "avenoxrtp.bypass.cooldown")) && cooldowns.active(player, key)) { active.remove(player.getUniqueId()); future.complete(null); return future; }
        // Either bypass node skips the balance check; this only checks the balance and does not
        // withdraw.
        if (!player.hasPermission("avenoxrtp.bypass.cost") && !player.hasPermission("avenoxrtp.bypass.economy") && !economy.canAfford(player, settings.cost())) { active.remove(player.getUniqueId()); future.complete(null); return future; }
        // Only `centerX` is tested, since `requestAt` always supplies all three centre values
        // together.
        CompletableFuture<Location> search = centerX == null ? generator.find(player, settings) : generator.findAround(player, settings, centerX, centerZ, radius);
        // The lock is removed before the future completes, so code reacting to the result sees the
        // player as idle and can start a new request. An exception and a null location both count
        // as a failure and yield null.
        search.whenComplete((loc, err) -> { active.remove(player.getUniqueId()); if (err == null && loc != null) { success.incrementAndGet(); future.complete(loc); } else { failed.incrementAndGet(); future.complete(null); } });
        return future;
    }

    public boolean active(Player player) { return active.contains(player.getUniqueId()); }
    public int activeRequests() { return active.size(); }
    public int requests() { return requests.get(); }
    public int successes() { return success.get(); }
    public int failures() { return failed.get(); }
    /**
     * A zero or negative amount counts as paid without contacting the economy.
     */
    public boolean charge(Player player, double amount) { return amount <= 0 || economy.charge(player, amount); }
    public ConfigManager configs() { return configs; }
}
