/*
 * Builds components from &-coded text, and fills raw strings from a replacement map and then from
 * PlaceholderAPI, when a player is given and that plug-in is loaded.
 */
package com.torlano.rtp.text;

import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class TextUtil {
    private TextUtil() {}
    public static Component component(String text) { return LegacyComponentSerializer.legacyAmpersand().deserialize(text); }
    public static String plain(String raw, Player player, Map<String, String> replacements) {
        String out = raw;
        // Keys are replaced in the map's order, so a value that contains another key is expanded
        // only when that key comes later.
        for (Map.Entry<String, String> e : replacements.entrySet()) out = out.replace(e.getKey(), e.getValue());
        if (player != null && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) out = PlaceholderAPI.setPlaceholders(player, out);
        return out;
    }
}
