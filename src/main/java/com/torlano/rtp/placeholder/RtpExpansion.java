/*
 * Exposes random-teleport state to PlaceholderAPI under the identifier "avenoxrtp": remaining
 * cooldown, whether a search is running, world details, border size and the number of running
 * searches. The cooldown key follows the same per-world rule as `RtpManager` but uses the player's
 * current world. The remaining cooldown is looked up for every request, whatever the id. Unknown
 * ids return null.
 */
package com.torlano.rtp.placeholder;

import com.torlano.rtp.TorlanoRTP;
import com.torlano.rtp.cooldown.CooldownManager;
import com.torlano.rtp.manager.RtpManager;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class RtpExpansion extends PlaceholderExpansion {
    private final TorlanoRTP plugin; private final RtpManager rtp; private final CooldownManager cooldowns;
    public RtpExpansion(TorlanoRTP plugin, RtpManager rtp, CooldownManager cooldowns) { this.plugin = plugin; this.rtp = rtp; this.cooldowns = cooldowns; }
    @Override public String getIdentifier() { return "avenoxrtp"; }
    @Override public String getAuthor() { return "SampleDev"; }
    @Override public String getVersion() { return plugin.getPluginMeta().getVersion(); }
    /**
     * Keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override public boolean persist() { return true; }
    @Override public boolean canRegister() { return true; }
    @Override public String onPlaceholderRequest(Player player, String id) {
        // Without a player there is no world or cooldown to report, so an empty string is
        // returned.
        if (player == null) return "";
        String key = id.toLowerCase(Locale.ROOT);
        String cooldownKey = plugin.configs().cooldown().getBoolean("per-world", true) ? player.getWorld().getName() : "global";
        long remaining = cooldowns.remaining(player, cooldownKey);
        return switch (key) {
            // Rounds up, so 1500 ms left shows as "2" and 1 ms shows as "1".
            case "cooldown", "cooldown_seconds" -> String.valueOf((long) Math.ceil(remaining / 1000.0));
            case "cooldown_formatted" -> format(remaining);
            case "status" -> rtp.active(player) ? "SEARCHING" : "IDLE";
            case "available" -> rtp.active(player) ? "false" : "true";
            case "world", "world_name" -> player.getWorld().getName();
            case "world_display_name" -> player.getWorld().getName();
            case "players" -> String.valueOf(player.getWorld().getPlayers().size());
            // The border size is its side length, so a size of 1500000 renders as "1.5m by 1.5m".
            case "border" -> formatSize(Math.round(player.getWorld().getWorldBorder().getSize())) + " by " + formatSize(Math.round(player.getWorld().getWorldBorder().getSize()));
            case "queue", "queue_size" -> String.valueOf(rtp.activeRequests());
            default -> null;
        };
    }
    /**
     * Rounds up to whole seconds: 61001 ms gives (61001 + 999) / 1000 = 62 s, which prints "1m
     * 2s". Negative input clamps to "0s".
     */
    private String format(long ms) { long seconds = Math.max(0, (ms + 999) / 1000); long minutes = seconds / 60; seconds %= 60; return minutes > 0 ? minutes + "m " + seconds + "s" : seconds + "s"; }
    private String formatSize(long value) {
        // 1500 gives "1.5k" and 2000 gives "2k"; values under 1000 print as they are.
        if (value >= 1_000_000) return trim(value / 1_000_000.0) + "m";
        if (value >= 1000) return trim(value / 1000.0) + "k";
        return String.valueOf(value);
    }
    /**
     * Whole values drop the decimal part; others keep one decimal place.
     */
    private String trim(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.1f", d); }
}
