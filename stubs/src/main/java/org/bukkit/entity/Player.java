// Stand-in for Paper's API: a player with permissions and a position, who prints everything sent to them through the server.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements HumanEntity, CommandSender, OfflinePlayer {
    private final Server server; private final String name; private final UUID id; private final EntityScheduler scheduler;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location; private InventoryView view;

    public Player(Server server, String name, Location location) {
        this.server = server; this.name = name; this.location = location; this.scheduler = new EntityScheduler(server, this);
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
    public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    public boolean isOnline() { return server.getOnlinePlayers().contains(this); }
    public Location getLocation() { return location.clone(); }
    public void setLocation(Location location) { this.location = location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public EntityScheduler getScheduler() { return scheduler; }
    public void setPermission(String node, boolean value) { permissions.put(node, value); }
    /**
     * There is no operator status here, so an unset node takes the server's default map, or else
     * false.
     */
    @Override public boolean hasPermission(String node) { return permissions.getOrDefault(node, server.getPermissionDefaults().getOrDefault(node, false)); }

    @Override public void sendMessage(Component message) { server.print("[" + name + "] " + plain(message)); }
    public void sendActionBar(Component message) { server.print("[" + name + " actionbar] " + plain(message)); }
    public void showTitle(Title title) { server.print("[" + name + " title] " + plain(title.title()) + " | " + plain(title.subtitle())); }
    public void playSound(Location at, Sound sound, float volume, float pitch) { server.print("[" + name + " sound] " + sound.name()); }

    /**
     * Fires no InventoryOpenEvent, which Paper fires and plug-ins may cancel.
     */
    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(inventory);
        server.print("[" + name + " gui] " + plain(inventory.title()));
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < inventory.getSize(); i++) slots.add(describe(inventory.getItem(i)));
        for (int i = 0; i < slots.size(); i++) if (Collections.frequency(slots, slots.get(i)) == 1) server.print("slot " + i + ": " + slots.get(i));
        return view;
    }
    public InventoryView getOpenInventory() { return view; }
    public void closeInventory() { if (view != null) server.print("[" + name + " gui] closed"); view = null; }

    /**
     * Always moves the player and returns true without firing PlayerTeleportEvent; Paper fires
     * that event and returns false when a plug-in cancels it.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        server.print("[" + name + " teleport] " + to.getWorld().getName() + " " + to.getBlockX() + " " + to.getBlockY() + " " + to.getBlockZ() + " on " + to.getWorld().getType(to.getBlockX(), to.getBlockY() - 1, to.getBlockZ()));
        return true;
    }
    /**
     * Completes at once, while Paper's future may complete later, after the target chunk is
     * loaded.
     */
    public CompletableFuture<Boolean> teleportAsync(Location to) { return CompletableFuture.completedFuture(teleport(to)); }

    private static String describe(ItemStack item) {
        if (item == null) return "AIR";
        List<Component> lore = item.getItemMeta().lore();
        return item.getType() + " " + plain(item.getItemMeta().displayName()) + " | " + (lore == null ? "" : lore.stream().map(Player::plain).collect(Collectors.joining(" / ")));
    }
    private static String plain(Component component) { return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component); }
}
