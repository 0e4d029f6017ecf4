/*
 * Builds a chest-style menu from the GUI config, in which each configured button links an
 * inventory slot to a world name, and starts a random teleport into that world when the button is
 * clicked. open fills every slot with a filler item, places world buttons over it and records
 * slot-to-world pairs in a per-menu Holder. The listeners recognise the menu by that holder type,
 * cancel all clicks and drags in it, and look up the clicked slot. When the GUI is disabled, open
 * skips the menu and teleports within the player's current world.
 */
package com.torlano.rtp.gui;

import com.torlano.rtp.TorlanoRTP;
import com.torlano.rtp.config.ConfigManager;
import com.torlano.rtp.cooldown.CooldownManager;
import com.torlano.rtp.teleport.TeleportManager;
import com.torlano.rtp.text.TextUtil;
import com.torlano.rtp.world.WorldResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class RtpGui implements Listener {
    private final TorlanoRTP plugin;
    private final ConfigManager configs;
    private final TeleportManager teleports;

    public RtpGui(TorlanoRTP plugin, ConfigManager configs, TeleportManager teleports, CooldownManager ignoredCooldowns) {
        this.plugin = plugin;
        this.configs = configs;
        this.teleports = teleports;
    }

    public void open(Player player) {
        ConfigurationSection g = configs.gui();
        // A disabled GUI goes straight to a teleport in the current world, before the permission
        // check below.
        if (!g.getBoolean("enabled", true)) { teleports.start(player, player.getWorld().getName()); return; }
        if (!player.hasPermission("avenoxrtp.gui")) { send(player, "no-permission"); return; }
        int size = g.getInt("size", 27);
        // Sizes must be positive multiples of 9, so 20 or 0 falls back to 27 while 54 is kept.
        if (size < 9 || size % 9 != 0) size = 27;
        String title = g.getString("title", "&fRandomTP");
        Holder holder = new Holder();
        Inventory inv = plugin.getServer().createInventory(holder, size, TextUtil.component(title));
        // The holder can only receive the inventory once createInventory, which needs the holder
        // first, has returned.
        holder.inventory = inv;
        // The filler goes in first so that the buttons placed afterwards overwrite their slots.
        fill(inv, g.getConfigurationSection("filler"));

        ConfigurationSection worlds = g.getConfigurationSection("world-buttons");
        if (worlds != null) {
            for (String key : worlds.getKeys(false)) {
                ConfigurationSection s = worlds.getConfigurationSection(key);
                if (s == null) continue;
                addWorldButton(player, inv, holder, s);
            }
        }
        player.openInventory(inv);
    }

    private void fill(Inventory inv, ConfigurationSection section) {
        Material material = material(section == null ? null : section.getString("material"), Material.GRAY_STAINED_GLASS_PANE);
        // Stack size is clamped to 1–64, so 100 becomes 64 and 0 becomes 1.
        int amount = section == null ? 1 : Math.max(1, Math.min(64, section.getInt("amount", 1)));
        String name = section == null ? " " : section.getString("name", " ");

        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(TextUtil.component(name));
            if (section != null && section.getBoolean("glow", false)) {
                // The level restriction is ignored so the enchantment can be added to any
                // material.
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            }
            applyFlags(meta, section == null ? List.of() : section.getStringList("item-flags"));
            item.setItemMeta(meta);
        }
        // Each slot gets its own clone, so no two slots share one ItemStack instance.
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, item.clone());
    }

    private void addWorldButton(Player player, Inventory inv, Holder holder, ConfigurationSection section) {
        String world = section.getString("world", "").trim();
        if (world.isEmpty()) return;
        int slot = section.getInt("slot", -1);
        // Buttons with a missing or out-of-range slot are skipped, so slot 27 in a 27-slot menu is
        // dropped.
        if (slot < 0 || slot >= inv.getSize()) return;

        Material material = material(section.getString("material"), Material.PAPER);
        int amount = Math.max(1, Math.min(64, section.getInt("amount", 1)));
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        meta.displayName(TextUtil.component(section.getString("name", world)));

        List<Component> lore = new ArrayList<>();
        World resolved = WorldResolver.find(world).orElse(null);
        // The player count is read once when the menu opens, and a world that cannot be found
        // shows 0.
        int players = resolved == null ? 0 : resolved.getPlayers().size();
        for (String line : section.getStringList("lore")) {
            // Each lore line has %players% replaced before being turned into a component.
            lore.add(TextUtil.component(TextUtil.plain(line, player, Map.of("%players%", String.valueOf(players)))));
        }
        meta.lore(lore);
        if (section.getBoolean("glow", false)) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        }
        applyFlags(meta, section.getStringList("item-flags"));
        item.setItemMeta(meta);
        inv.setItem(slot, item);
        // A later button on the same slot replaces both the item and the world it maps to.
        holder.actions.put(slot, world);
    }

    private void applyFlags(ItemMeta meta, List<String> rawFlags) {
        for (String raw : rawFlags) {
            try {
                // Flag names are upper-cased, so "hide_enchants" matches; unknown names are logged
                // and skipped.
                meta.addItemFlags(ItemFlag.valueOf(raw.toUpperCase()));
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Invalid GUI item flag: " + raw);
            }
        }
    }

    private Material material(String name, Material fallback) {
        if (name == null) return fallback;
        try {
            // Material names are matched the same case-insensitive way, and unknown ones fall back
            // with a warning.
            return Material.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            plugin.getLogger().warning("Invalid GUI material '" + name + "', using " + fallback.name() + ".");
            return fallback;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getView().getTopInventory().getHolder() instanceof Holder holder)) return;
        // Cancelling before the slot checks blocks every click while the menu is open, including
        // clicks in the player's own inventory.
        event.setCancelled(true);
        int raw = event.getRawSlot();
        // Raw slots at or beyond the top inventory's size belong to the player inventory, so they
        // never trigger a button.
        if (raw < 0 || raw >= event.getView().getTopInventory().getSize()) return;
        String world = holder.actions.get(raw);
        if (world == null) return;
        player.closeInventory();
        teleports.playGuiClick(player);
        startSelectedWorld(player, world);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof Holder) event.setCancelled(true);
    }

    private void startSelectedWorld(Player player, String worldName) {
        World world = WorldResolver.find(worldName).orElse(null);
        // The world is looked up again at click time because it may no longer be found since the
        // menu opened.
        if (world == null) {
            plugin.getLogger().warning("RTP world '" + worldName + "' is not loaded.");
            send(player, "invalid-world", Map.of("%world%", worldName));
            return;
        }
        teleports.start(player, worldName);
    }

    private void send(Player player, String key) { send(player, key, Map.of()); }
    private void send(Player player, String key, Map<String,String> replacements) {
        // A missing message key is sent as its own key text.
        String raw = configs.messages().getString(key, key);
        player.sendMessage(TextUtil.component(TextUtil.plain(raw, player, replacements)));
    }

    /**
     * Marks menus built here, and its per-instance actions map ties each open menu to its own
     * buttons.
     */
    private static final class Holder implements InventoryHolder {
        // raw slot -> world name of the button in that slot
        private final Map<Integer,String> actions = new HashMap<>();
        private Inventory inventory;
        @Override public Inventory getInventory() { return inventory; }
    }
}
