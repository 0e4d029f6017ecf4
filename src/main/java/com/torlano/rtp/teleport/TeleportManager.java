/*
 * Handles each player's random-teleport request from start to finish. It checks permissions, the
 * world and the cooldown, then records a pending entry and runs an optional countdown of one step
 * per second. It then asks RtpManager for a location, charges any cost and teleports the player,
 * starting a cooldown and a short damage-protection window afterward. The pending map, keyed by
 * player UUID, is the shared state: each Pending instance acts as a token for one request, and
 * delayed callbacks compare it by identity so that stale tasks stop. Listeners cancel a request on
 * movement, damage or commands, and clear all state on quit.
 */
package com.torlano.rtp.teleport;

import com.torlano.rtp.TorlanoRTP;
import com.torlano.rtp.config.ConfigManager;
import com.torlano.rtp.config.WorldSettings;
import com.torlano.rtp.cooldown.CooldownManager;
import com.torlano.rtp.event.RtpEvents;
import com.torlano.rtp.manager.RtpManager;
import com.torlano.rtp.scheduler.SchedulerAdapter;
import com.torlano.rtp.text.TextUtil;
import com.torlano.rtp.world.WorldResolver;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Registered as a Bukkit listener so the move, damage, quit and command handlers below can end
 * pending requests and block damage during protection.
 */
public final class TeleportManager implements Listener {
    private final TorlanoRTP plugin;
    private final SchedulerAdapter scheduler;
    private final ConfigManager configs;
    private final CooldownManager cooldowns;
    private final RtpManager rtp;
    /**
     * Holds one entry per player with a request in flight, from begin until finish, cancel, quit
     * or shutdown removes it.
     */
    private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();
    /**
     * Holds players inside the post-teleport protection window; entries leave through a scheduled
     * task, on quit, or on shutdown.
     */
    private final Set<UUID> protectedPlayers = ConcurrentHashMap.newKeySet();

    /**
     * Stores a clone of the start location, the target world name and the start time in epoch
     * milliseconds.
     */
    record Pending(Location start, String world, long startedAt) {}

    public TeleportManager(TorlanoRTP plugin, SchedulerAdapter scheduler, ConfigManager configs, CooldownManager cooldowns, RtpManager rtp) {
        this.plugin = plugin; this.scheduler = scheduler; this.configs = configs; this.cooldowns = cooldowns; this.rtp = rtp;
    }

    /**
     * After clearing, scheduled countdown and finish tasks find no matching entry, so they return
     * without acting.
     */
    public void shutdown() {
        pending.clear();
        protectedPlayers.clear();
    }

    public boolean cancel(Player p, boolean notify) { return cancel(p, notify, "teleport-cancelled"); }
    /**
     * Returns true only when a request was actually removed, and the action bar is cleared even
     * when notify is false.
     */
    public boolean cancel(Player p, boolean notify, String messageKey) {
        var removed = pending.remove(p.getUniqueId()) != null;
        if (removed) {
            clearActionBar(p);
            if (notify) {
                message(p, messageKey, Map.of());
                playSound(p, "cancelled");
            }
        }
        return removed;
    }

    public void playGuiClick(Player p) { playSound(p, "gui-click"); }

    /**
     * Works like start but searches around the given center and radius, and it also needs the
     * location permission.
     */
    public void startAt(Player p, String world, int centerX, int centerZ, int radius) {
        // Validation runs before begin, so a rejected request never creates a pending entry or
        // fires the request event.
        if (!validatePermissionAndWorld(p, world, true)) return;
        if (!begin(p, world)) return;
        var key = cooldownKey(world);
        var cfg = configs.world(world);
        var delay = configuredDelay(p, cfg);
        message(p, "teleport-started", Map.of("%world%", world));
        // A delay of zero skips the countdown and starts the search at once.
        if (delay <= 0) searchAt(p, world, key, cfg, centerX, centerZ, radius);
        else countdownAt(p, world, key, cfg, delay, centerX, centerZ, radius);
    }

    public void start(Player p, String world) {
        if (!validatePermissionAndWorld(p, world, false)) return;
        if (!begin(p, world)) return;
        var key = cooldownKey(world);
        var cfg = configs.world(world);
        var delay = configuredDelay(p, cfg);
        message(p, "teleport-started", Map.of("%world%", world));
        if (delay <= 0) search(p, world, key, cfg); else countdown(p, world, key, cfg, delay);
    }

    /**
     * Checks run in a fixed order, and the first failure sends exactly one message and returns
     * false.
     */
    private boolean validatePermissionAndWorld(Player p, String world, boolean locationCommand) {
        if (!p.hasPermission("avenoxrtp.use")) { message(p, "no-permission", Map.of()); return false; }
        if (locationCommand && !p.hasPermission("avenoxrtp.location")) { message(p, "no-permission", Map.of()); return false; }
        var target = WorldResolver.find(world).orElse(null);
        var cfg = configs.world(world);
        if (target==null || cfg==null) { message(p, "invalid-world", Map.of("%world%", world)); return false; }
        if (!cfg.enabled()) { message(p, "world-disabled", Map.of("%world%", world)); return false; }
        if (!p.hasPermission("avenoxrtp.world.*") && !p.hasPermission(cfg.permission())) { message(p, "no-permission", Map.of()); return false; }
        var key = cooldownKey(world);
        if (cooldownsActive(p, key)) {
            var left = cooldowns.remaining(p, key);
            // Rounds the remaining time up to whole seconds, so 1500 ms left gives (1500+999)/1000
            // = 2 seconds.
            message(p, "cooldown", Map.of("%seconds%", String.valueOf((left + 999L) / 1000L), "%time%", format(left)));
            playSound(p, "cooldown");
            return false;
        }
        if (pending.containsKey(p.getUniqueId())) { message(p, "already-pending", Map.of()); return false; }
        return true;
    }

    private boolean begin(Player p, String world) {
        // This repeats the pending check from validation, so a direct call still cannot start a
        // second request for the same player.
        if (pending.containsKey(p.getUniqueId())) { message(p, "already-pending", Map.of()); return false; }
        // The location is cloned so that later changes to the player's position do not alter the
        // stored start.
        pending.put(p.getUniqueId(), new Pending(p.getLocation().clone(), world, System.currentTimeMillis()));
        plugin.getServer().getPluginManager().callEvent(new RtpEvents.RtpRequestEvent(p));
        return true;
    }

    /**
     * A cooldown blocks the player only when cooldowns are enabled (default true), the player
     * lacks the bypass permission, and the manager reports the key as active.
     */
    private boolean cooldownsActive(Player p, String key) { return configs.cooldown().getBoolean("enabled", true) && !p.hasPermission(configs.cooldown().getString("bypass-permission", "avenoxrtp.bypass.cooldown")) && cooldowns.active(p, key); }
    /**
     * When per-world is false, every world shares the key "global", so a single cooldown covers
     * them all.
     */
    private String cooldownKey(String world) { return configs.cooldown().getBoolean("per-world", true) ? world : "global"; }
    private int configuredDelay(Player p, WorldSettings cfg) {
        if (p.hasPermission("avenoxrtp.bypass.delay") || p.hasPermission("avenoxrtp.bypass.warmup")) return 0;
        // Reads teleport.delay.enabled and falls back to teleport.warmup.enabled, then to true
        // when neither is set.
        if (!configs.config().getBoolean("teleport.delay.enabled", configs.config().getBoolean("teleport.warmup.enabled", true))) return 0;
        // A negative configured delay is clamped to 0, which means no countdown.
        return Math.max(0, cfg.delay());
    }

    /**
     * Calls itself once per 20 ticks: with seconds=3 it shows 3, 2 and 1, and at 0 it clears the
     * bar and searches.
     */
    private void countdown(Player p, String world, String key, WorldSettings cfg, int seconds) {
        if (!isPending(p)) return;
        if (seconds <= 0) { clearActionBar(p); search(p, world, key, cfg); return; }
        actionBar(p, "teleport-countdown", seconds);
        playSound(p, "countdown");
        // The current Pending is captured so that if this request is cancelled and a new one begun
        // within the second, the old chain sees a different instance and stops instead of running
        // a second countdown.
        var state = pending.get(p.getUniqueId());
        scheduler.entityLater(p, 20L, () -> { if (pending.get(p.getUniqueId()) == state) countdown(p, world, key, cfg, seconds - 1); });
    }

    private void countdownAt(Player p, String world, String key, WorldSettings cfg, int seconds, int cx, int cz, int radius) {
        if (!isPending(p)) return;
        if (seconds <= 0) { clearActionBar(p); searchAt(p, world, key, cfg, cx, cz, radius); return; }
        actionBar(p, "teleport-countdown", seconds);
        playSound(p, "countdown");
        var state = pending.get(p.getUniqueId());
        scheduler.entityLater(p, 20L, () -> { if (pending.get(p.getUniqueId()) == state) countdownAt(p, world, key, cfg, seconds - 1, cx, cz, radius); });
    }

    private void search(Player p, String world, String key, WorldSettings cfg) {
        var state = pending.get(p.getUniqueId()); if (state == null) return;
        // The lookup may complete on another thread, so the result is passed back to the region
        // scheduler at the player's location before finish touches the player.
        rtp.request(p, world).whenComplete((loc, err) -> scheduler.region(p.getLocation(), () -> finish(p, state, loc, err, key, cfg)));
    }

    private void searchAt(Player p, String world, String key, WorldSettings cfg, int cx, int cz, int radius) {
        var state = pending.get(p.getUniqueId()); if (state == null) return;
        rtp.requestAt(p, world, cx, cz, radius).whenComplete((loc, err) -> scheduler.region(p.getLocation(), () -> finish(p, state, loc, err, key, cfg)));
    }

    private void finish(Player p, Pending state, Location loc, Throwable err, String key, WorldSettings cfg) {
        // Results for a request that was cancelled or replaced are dropped here by the identity
        // check.
        if (!isPending(p) || pending.get(p.getUniqueId()) != state) return;
        // An offline player's entry is removed without any message.
        if (!p.isOnline()) { pending.remove(p.getUniqueId(), state); return; }
        if (err != null || loc == null) {
            pending.remove(p.getUniqueId(), state);
            clearActionBar(p);
            // A failed search starts a cooldown only when start-on-failure is true; it defaults to
            // false.
            if (configs.cooldown().getBoolean("enabled", true)
                && configs.cooldown().getBoolean("start-on-failure", false)
                && !p.hasPermission(configs.cooldown().getString("bypass-permission", "avenoxrtp.bypass.cooldown"))) {
                // Converts configured seconds to milliseconds, with negative values treated as 0.
                long ms = Math.max(0, cfg.cooldown()) * 1000L;
                cooldowns.start(p, key, ms);
            }
            message(p, "no-safe-location", Map.of());
            return;
        }

        // Charging happens only after a location is found, and the bypass checks short-circuit, so
        // charge is never called for players who hold either permission.
        if (configs.config().getBoolean("economy.enabled", false)
            && !p.hasPermission("avenoxrtp.bypass.economy")
            && !p.hasPermission("avenoxrtp.bypass.cost")
            && !rtp.charge(p, cfg.cost())) {
            pending.remove(p.getUniqueId(), state);
            clearActionBar(p);
            message(p, "insufficient-funds", Map.of("%cost%", String.valueOf(cfg.cost())));
            return;
        }

        // The entry is removed before teleporting, so movement caused by the teleport itself does
        // not trigger a cancel message.
        pending.remove(p.getUniqueId(), state);
        clearActionBar(p);
        try {
            // The outcome is handled on the player's scheduler one tick later, and it counts as
            // success only when the future yields TRUE without an error.
            p.teleportAsync(loc).whenComplete((ok, throwable) -> scheduler.entityLater(p, 1L, () -> {
                if (throwable == null && Boolean.TRUE.equals(ok)) success(p, key, cfg, loc);
                else message(p, "teleport-failed", Map.of());
            }));
        } catch (Throwable ignored) {
            // Fall back to a synchronous teleport if the async call fails
            try { if (p.teleport(loc)) success(p, key, cfg, loc); else message(p, "teleport-failed", Map.of()); }
            catch (Throwable ignored2) { message(p, "teleport-failed", Map.of()); }
        }
    }

    private void success(Player p, String key, WorldSettings cfg, Location loc) {
        // The cooldown starts only after a confirmed teleport, using the same per-world or global
        // key.
        if (configs.cooldown().getBoolean("enabled", true) && !p.hasPermission(configs.cooldown().getString("bypass-permission", "avenoxrtp.bypass.cooldown"))) cooldowns.start(p, key, Math.max(0, cfg.cooldown()) * 1000L);
        plugin.getServer().getPluginManager().callEvent(new RtpEvents.RtpTeleportEvent(p));
        message(p, "teleport-success", Map.of("%world%", loc.getWorld().getName(), "%x%", String.valueOf(loc.getBlockX()), "%y%", String.valueOf(loc.getBlockY()), "%z%", String.valueOf(loc.getBlockZ())));
        playSound(p, "success");
        showSuccessTitle(p, loc.getWorld().getName());
        if (configs.config().getBoolean("teleport.protection.enabled", true)) {
            protectedPlayers.add(p.getUniqueId());
            // Converts seconds to ticks at 20 per second: 5 gives 100 ticks, and 0 is raised to
            // the minimum of 1.
            long ticks = Math.max(1L, configs.config().getLong("teleport.protection.seconds", 5L) * 20L);
            scheduler.entityLater(p, ticks, () -> protectedPlayers.remove(p.getUniqueId()));
        }
    }

    /**
     * An offline player counts as not pending even if an entry remains.
     */
    private boolean isPending(Player p) { return p.isOnline() && pending.containsKey(p.getUniqueId()); }
    private void actionBar(Player p, String key, int s) {
        var raw = configs.messages().getString(key, "&6Teleporting in &e%seconds%s");
        p.sendActionBar(TextUtil.component(TextUtil.plain(raw, p, Map.of("%seconds%", String.valueOf(s), "%time%", s + "s"))));
    }
    private void clearActionBar(Player p) { if (p.isOnline()) p.sendActionBar(Component.empty()); }
    /**
     * When the message key is missing from the messages file, the key text itself is sent.
     */
    private void message(Player p, String key, Map<String,String> replacements) { var raw = configs.messages().getString(key, key); p.sendMessage(TextUtil.component(TextUtil.plain(raw, p, replacements))); }
    private void showSuccessTitle(Player p, String world) {
        if (!configs.config().getBoolean("title.enabled", true)) return;
        var titleRaw = configs.config().getString("title.title", "&aTeleported!");
        var subtitleRaw = configs.config().getString("title.subtitle", "&7%world%");
        var fadeIn = configs.config().getInt("title.fade-in", 10);
        var stay = configs.config().getInt("title.stay", 40);
        var fadeOut = configs.config().getInt("title.fade-out", 10);
        p.showTitle(Title.title(
            TextUtil.component(TextUtil.plain(titleRaw, p, Map.of("%world%", world))),
            TextUtil.component(TextUtil.plain(subtitleRaw, p, Map.of("%world%", world))),
            Title.Times.times(Duration.ofMillis(fadeIn * 50L), Duration.ofMillis(stay * 50L), Duration.ofMillis(fadeOut * 50L))
        ));
    }
    private void playSound(Player p, String key) {
        String path = "sounds." + key;
        var name = configs.config().getString(path + ".sound", null);
        // Looks for sounds.<key>.sound in the main config first, then <key>.sound in the effects
        // file; if neither is set, no sound plays.
        if (name == null) name = configs.effects().getString(key + ".sound", null);
        if (name == null) return;
        try {
            var sound = Sound.valueOf(name.toUpperCase(Locale.ROOT));
            float volume = (float) configs.config().getDouble(path + ".volume", configs.effects().getDouble(key + ".volume", 1.0D));
            float pitch = (float) configs.config().getDouble(path + ".pitch", configs.effects().getDouble(key + ".pitch", 1.0D));
            p.playSound(p.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException ignored) {}
    }
    /**
     * Rounds up to whole seconds and splits off minutes, so 125000 ms gives s=125 and m=2, which
     * formats as "2m 5s".
     */
    private String format(long ms){ long s=Math.max(0,(ms+999)/1000), m=s/60; s%=60; return m>0?m+"m "+s+"s":s+"s"; }

    @EventHandler
    public void move(PlayerMoveEvent e) {
        if (!configs.config().getBoolean("teleport.delay.cancel-on-move", configs.config().getBoolean("teleport.warmup.cancel-on-move", true))) return;
        if (!pending.containsKey(e.getPlayer().getUniqueId()) || e.getTo() == null) return;
        var threshold = configs.config().getDouble("teleport.delay.movement-threshold", configs.config().getDouble("teleport.warmup.movement-threshold", 0.1D));
        // A change of world cancels the request no matter how small the distance.
        if (e.getFrom().getWorld() != e.getTo().getWorld()) {
            cancel(e.getPlayer(), true, "cancelled-move");
            return;
        }
        double dx = e.getTo().getX() - e.getFrom().getX();
        double dy = e.getTo().getY() - e.getFrom().getY();
        double dz = e.getTo().getZ() - e.getFrom().getZ();
        // Squared distances are compared to avoid a square root: threshold 0.1 means moving more
        // than 0.01 squared cancels, while turning the head alone moves zero distance.
        if ((dx*dx + dy*dy + dz*dz) > (threshold * threshold)) cancel(e.getPlayer(), true, "cancelled-move");
    }

    @EventHandler
    public void damage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        // Damage ends a pending request even when the damage event is then cancelled by
        // protection.
        if (configs.config().getBoolean("teleport.delay.cancel-on-damage", configs.config().getBoolean("teleport.warmup.cancel-on-damage", true)) && pending.remove(p.getUniqueId()) != null) {
            clearActionBar(p);
            message(p, "cancelled-damage", Map.of());
            playSound(p, "cancelled");
        }
        // Protection is checked separately, so a freshly teleported player takes no damage while
        // listed.
        if (protectedPlayers.contains(p.getUniqueId()) && configs.config().getBoolean("teleport.protection.prevent-damage", true)) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void quit(PlayerQuitEvent e) {
        // Removing the entry makes any scheduled countdown or finish for this player return
        // without acting.
        pending.remove(e.getPlayer().getUniqueId());
        protectedPlayers.remove(e.getPlayer().getUniqueId());
    }

    @EventHandler
    public void command(PlayerCommandPreprocessEvent e) {
        if (!pending.containsKey(e.getPlayer().getUniqueId())) return;
        if (!configs.config().getBoolean("teleport.delay.cancel-on-command", configs.config().getBoolean("teleport.warmup.cancel-on-command", false))) return;
        // Strips the leading slash and keeps the first word in lower case, so "/Spawn now" becomes
        // "spawn"; whitelist entries must match that form.
        var cmd = e.getMessage().substring(1).split(" ")[0].toLowerCase(Locale.ROOT);
        var whitelist = configs.config().getStringList("teleport.delay.command-whitelist");
        if (whitelist.contains(cmd) || configs.config().getStringList("teleport.warmup.command-whitelist").contains(cmd)) return;
        // Uses the default teleport-cancelled message, unlike the move and damage handlers.
        cancel(e.getPlayer(), true);
    }

    /**
     * Lets other code ask whether a player is still inside the protection window.
     */
    public boolean protectedPlayer(Player p) { return protectedPlayers.contains(p.getUniqueId()); }
}
