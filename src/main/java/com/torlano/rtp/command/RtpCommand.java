/*
 * Handles /rtp for players. It checks the base permission, then routes on the first argument to
 * the GUI, the teleport manager, a config reload or a stats readout, and it also supplies tab
 * completion. Every reply goes through send, which reads a message key from messages.yml with a
 * built-in fallback, fills in placeholder pairs and turns the result into a text component. The
 * class only parses and checks input; the teleport manager does the teleporting.
 */
package com.torlano.rtp.command;

import com.torlano.rtp.TorlanoRTP;
import com.torlano.rtp.config.ConfigManager;
import com.torlano.rtp.cooldown.CooldownManager;
import com.torlano.rtp.gui.RtpGui;
import com.torlano.rtp.manager.RtpManager;
import com.torlano.rtp.scheduler.SchedulerAdapter;
import com.torlano.rtp.teleport.TeleportManager;
import com.torlano.rtp.text.TextUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class RtpCommand implements TabExecutor {
    private final TorlanoRTP plugin; private final ConfigManager configs; private final SchedulerAdapter scheduler; private final CooldownManager cooldowns; private final RtpManager rtp; private final TeleportManager teleports; private final RtpGui gui;
    public RtpCommand(TorlanoRTP plugin, ConfigManager configs, SchedulerAdapter scheduler, CooldownManager cooldowns, RtpManager rtp, TeleportManager teleports, RtpGui gui) { this.plugin=plugin; this.configs=configs; this.scheduler=scheduler; this.cooldowns=cooldowns; this.rtp=rtp; this.teleports=teleports; this.gui=gui; }
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] a) {
        // Returning true even on rejection stops Bukkit from also printing a usage line.
        if (!(sender instanceof Player p)) { send(sender, "player-only", "&cThis command can only be used by a player."); return true; }
        if (!p.hasPermission("avenoxrtp.use")) { send(p, "no-permission", "&cYou don't have permission."); return true; }
        // With no arguments the player gets the GUI by default. When open-gui-on-base-command is
        // false, the player is teleported inside the world they are standing in, passed by name.
        if (a.length == 0) { if (configs.config().getBoolean("open-gui-on-base-command", true)) gui.open(p); else teleports.start(p, p.getWorld().getName()); return true; }
        // Locale.ROOT keeps lowercasing from depending on the server's locale.
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "gui" -> gui.open(p);
            // With a world argument, the name goes straight to teleports.start and is not matched
            // against the enabled list. Without one, random picks a world.
            case "random" -> { if (!p.hasPermission("avenoxrtp.random")) send(p,"no-permission","&cYou don't have permission."); else if (a.length>1) teleports.start(p,a[1]); else random(p); }
            // The world name is passed on as typed, and TeleportManager.start decides whether it
            // is valid.
            case "world" -> { if (a.length<2) send(p,"usage","/rtp world <world>"); else teleports.start(p,a[1]); }
            case "location" -> location(p,a);
            // This path needs avenoxrtp.reload. The admin subcommand reloads under avenoxrtp.admin
            // instead.
            case "reload" -> { if(!p.hasPermission("avenoxrtp.reload")) send(p,"no-permission","&cYou don't have permission."); else { configs.reload(); send(p,"reload","&aTorlanoRTP configuration reloaded."); } }
            case "cancel" -> teleports.cancel(p,true);
            // Either avenoxrtp.info or avenoxrtp.admin is enough. Counters are read at call time
            // and filled into the message as placeholder pairs.
            case "info","status" -> { if(!p.hasPermission("avenoxrtp.info") && !p.hasPermission("avenoxrtp.admin")) send(p,"no-permission","&cYou don't have permission."); else send(p,"info","&7TorlanoRTP &factive=%active% &7successful=%success% &7failed=%failed%","%active%",String.valueOf(rtp.activeRequests()),"%success%",String.valueOf(rtp.successes()),"%failed%",String.valueOf(rtp.failures())); }
            case "admin" -> admin(p,a);
            // "help" is offered in tab completion but has no case of its own, so it ends here and
            // prints the usage line.
            default -> send(p,"usage","/rtp <gui|random|world <world>|location <world> <x> <z> [radius]|cancel|reload|info|status|admin>");
        }
        return true;
    }
    /**
     * Checks run in this order: feature toggle, permission, argument count, then number parsing.
     * For example, /rtp location world 100 -200 uses the default radius of 500, and a radius of 0
     * or below is raised to 1. A decimal such as 10.5 throws NumberFormatException and gets the
     * invalid-number message.
     */
    private void location(Player p, String[] a) {
        if (!configs.config().getBoolean("location-command.enabled", true)) { send(p,"error","&cThe location command is disabled."); return; }
        if (!p.hasPermission("avenoxrtp.location")) { send(p,"no-permission","&cYou don't have permission."); return; }
        if (a.length < 4) { send(p,"usage","/rtp location <world> <x> <z> [radius]"); return; }
        try {
            String world = a[1]; int x = Integer.parseInt(a[2]); int z = Integer.parseInt(a[3]);
            int radius = a.length >= 5 ? Integer.parseInt(a[4]) : configs.config().getInt("location-command.default-radius", 500);
            teleports.startAt(p, world, x, z, Math.max(1, radius));
        } catch (NumberFormatException ex) { send(p,"invalid-number","&cCoordinates and radius must be numbers."); }
    }
    /**
     * Picks uniformly among worlds that are enabled in config and found by WorldResolver. An empty
     * list is caught first, so nextInt never receives 0.
     */
    private void random(Player p) { List<String> worlds=configs.enabledWorlds(); if(worlds.isEmpty()){send(p,"no-enabled-worlds","&cNo enabled configured worlds are loaded.");return;} teleports.start(p,worlds.get(ThreadLocalRandom.current().nextInt(worlds.size()))); }
    /**
     * Needs avenoxrtp.admin. Stats adds the total request count, which info does not show.
     */
    private void admin(Player p, String[] a) { if(!p.hasPermission("avenoxrtp.admin")){send(p,"no-permission","&cYou don't have permission.");return;} if(a.length>1&&a[1].equalsIgnoreCase("reload")){configs.reload();send(p,"reload","&aTorlanoRTP configuration reloaded.");} else if(a.length>1&&a[1].equalsIgnoreCase("stats")){send(p,"stats","&7Requests=&f%requests% &7Success=&f%success% &7Failed=&f%failed% &7Active=&f%active%","%requests%",String.valueOf(rtp.requests()),"%success%",String.valueOf(rtp.successes()),"%failed%",String.valueOf(rtp.failures()),"%active%",String.valueOf(rtp.activeRequests()));} else send(p,"admin-usage","/rtp admin reload|stats"); }
    /**
     * Pairs are read two at a time as placeholder and value, so a trailing odd element is ignored.
     * Replacements run in order: with pairs "%a%","x","%b%","y", each token is replaced in turn.
     * The player, or null for console, and an empty map go to TextUtil.plain before the component
     * is built.
     */
    private void send(CommandSender sender, String key, String fallback, String... pairs) { String raw=configs.messages().getString(key,fallback); for(int i=0;i+1<pairs.length;i+=2) raw=raw.replace(pairs[i],pairs[i+1]); sender.sendMessage(TextUtil.component(TextUtil.plain(raw, sender instanceof Player pl ? pl : null, Map.of()))); }
    /**
     * Only the first argument is filtered by prefix, so "st" gives "status". Second-argument lists
     * for world, random and location (enabled worlds) and for admin (reload, stats) come back
     * unfiltered.
     */
    @Override public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] a){ if(a.length==1) return List.of("help","gui","random","world","location","cancel","reload","info","status","admin").stream().filter(x->x.startsWith(a[0].toLowerCase(Locale.ROOT))).toList(); if(a.length==2 && (a[0].equalsIgnoreCase("world") || a[0].equalsIgnoreCase("random") || a[0].equalsIgnoreCase("location"))) return configs.enabledWorlds(); if(a.length==2 && a[0].equalsIgnoreCase("admin")) return List.of("reload","stats"); return List.of(); }
}
