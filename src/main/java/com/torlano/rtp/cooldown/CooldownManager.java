/*
 * Tracks per-player cooldown expiry times in memory, keyed by player UUID and then by a string
 * key, and can mirror them to cooldowns.yml in the plugin data folder. load restores only entries
 * whose expiry is still in the future, and start records an absolute expiry as the current time
 * plus a duration. remaining and active compare that expiry with the clock, and cleanupExpired
 * prunes past entries. shutdown saves and then empties the map, and file persistence is skipped
 * whenever the cooldown config's "persist" flag is false.
 */
package com.torlano.rtp.cooldown;

import com.torlano.rtp.TorlanoRTP;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class CooldownManager {
    private final TorlanoRTP plugin;
    /**
     * Values are absolute epoch-millisecond expiry times, not durations; concurrent maps let save
     * and cleanup iterate while other calls change entries.
     */
    private final Map<UUID, Map<String, Long>> data = new ConcurrentHashMap<>();
    /**
     * Set by load or save, and only when persistence is on; otherwise it stays null.
     */
    private File file;

    public CooldownManager(TorlanoRTP plugin) { this.plugin = plugin; }

    public void load() {
        if (!plugin.configs().cooldown().getBoolean("persist", true)) return;
        file = new File(plugin.getDataFolder(), "cooldowns.yml");
        // With no file there is nothing to restore, so data stays empty.
        if (!file.exists()) return;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(file);
        for (String id : y.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(id);
                Map<String,Long> map = new ConcurrentHashMap<>();
                ConfigurationSection section = y.getConfigurationSection(id);
                if (section == null) {
                    continue;
                }
                for (String key : section.getKeys(false)) {
                    long expiry = section.getLong(key);
                    // Entries already expired are dropped, so an expiry 1000 ms in the past is not
                    // restored.
                    if (expiry > System.currentTimeMillis()) map.put(key, expiry);
                }
                // Players left with no live cooldowns get no entry at all.
                if (!map.isEmpty()) data.put(uuid, map);
            } catch (IllegalArgumentException ignored) { } // top-level key is not a UUID
        }
    }

    public synchronized void save() {
        if (!plugin.configs().cooldown().getBoolean("persist", true)) return;
        if (file == null) file = new File(plugin.getDataFolder(), "cooldowns.yml");
        YamlConfiguration y = new YamlConfiguration();
        long now = System.currentTimeMillis();
        data.forEach((uuid, map) -> map.forEach((key, expiry) -> {
            // The dotted path makes the UUID a section and the key a child, which is the layout
            // load reads back.
            if (expiry > now) y.set(uuid.toString() + "." + key, expiry);
        }));
        // A write failure is only logged, and the in-memory cooldowns are left as they were.
        try { y.save(file); } catch (IOException e) { plugin.getLogger().warning("Could not save cooldowns.yml: " + e.getMessage()); }
    }

    public boolean active(Player p, String key) { return remaining(p, key) > 0L; }

    public long remaining(Player p, String key) {
        // An unknown player or key yields expiry 0, so 0 minus now is negative and clamps to 0; an
        // expiry 5000 ms ahead returns about 5000.
        return Math.max(0L, data.getOrDefault(p.getUniqueId(), Map.of()).getOrDefault(key, 0L) - System.currentTimeMillis());
    }

    public void start(Player p, String key, long ms) {
        // A zero or negative duration leaves any existing cooldown for the key unchanged.
        if (ms <= 0L) return;
        data.computeIfAbsent(p.getUniqueId(), x -> new ConcurrentHashMap<>())
                .put(key, System.currentTimeMillis() + ms);
    }

    public void clear(UUID id) { data.remove(id); }

    public void cleanupExpired() {
        long now = System.currentTimeMillis();
        data.forEach((uuid, map) -> {
            map.entrySet().removeIf(entry -> entry.getValue() <= now);
            // The two-argument remove drops the player only while still mapped to this same inner
            // map.
            if (map.isEmpty()) data.remove(uuid, map);
        });
    }

    /**
     * Saving must come before clearing, or nothing would be written.
     */
    public void shutdown() { save(); data.clear(); }
}
