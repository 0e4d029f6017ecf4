// Stand-in for the Paper server: makes three worlds, loads PlaceholderAPI, Vault and WorldGuard stand-ins and TorlanoRTP as Paper does, joins Steve and runs the lines typed on standard input.
package standin;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.tools.ToolProvider;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private final Server server; private final Player steve; private final JavaPlugin plugin; private final boolean realTime;
    private final Bank bank = new Bank(); private final Commands commands = new Commands();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(Component message) { server.print("[console] " + PlainTextComponentSerializer.plainText().serialize(message)); }
        // Grants every node, whereas Paper's console, though an operator, still lacks nodes whose
        // default is false.
        @Override public boolean hasPermission(String name) { return true; }
    };

    public StandInServer(File directory, boolean folia, boolean realTime) throws Exception {
        this.realTime = realTime;
        server = new Server(folia ? "Folia" : "Paper", folia);
        Bukkit.setServer(server);
        server.addWorld(new World(server, "world", Material.GRASS_BLOCK));
        server.addWorld(new World(server, "world_nether", Material.NETHERRACK));
        server.addWorld(new World(server, "world_the_end", Material.END_STONE));
        for (String name : List.of("PlaceholderAPI", "Vault", "WorldGuard")) load(new JavaPlugin() {}, name, "stand-in", directory);
        server.getServicesManager().register(Economy.class, bank, server.getPluginManager().getPlugin("Vault"));
        ClassLoader loader = folia ? foliaLoader() : StandInServer.class.getClassLoader();
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) { description = new Yaml().load(in); }
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            // Children declared under a node are ignored, and each default is taken as a player
            // who is not an operator sees it; Bukkit also grants a node's children along with it.
            permissions.forEach((node, p) -> server.getPermissionDefaults().put((String) node, p instanceof Map<?, ?> m && (Boolean.TRUE.equals(m.get("default")) || "not op".equals(m.get("default")))));
        }
        JavaPlugin main = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin = load(main, (String) description.get("name"), String.valueOf(description.get("version")), directory);
        steve = new Player(server, "Steve", server.getWorld("world").getSpawnLocation());
        // Steve goes online without a PlayerJoinEvent, which Paper fires for every joining player.
        server.getOnlinePlayers().add(steve);
    }

    public Server server() { return server; }
    public Player steve() { return steve; }
    public JavaPlugin plugin() { return plugin; }
    public Bank bank() { return bank; }

    public void run(String line) {
        String[] a = line.trim().split(" ");
        String rest = line.stripLeading().substring(a[0].length()).stripLeading();
        long ticks = 1;
        try {
            switch (a[0]) {
                case "console" -> command(console, rest, false);
                case "tab" -> command(steve, rest, true);
                case "wait" -> ticks = Math.round(Double.parseDouble(a[1]) * 20);
                case "move" -> {
                    Location to = new Location(a.length > 4 ? server.getWorld(a[4]) : steve.getWorld(), Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                    if (!call(new PlayerMoveEvent(steve, steve.getLocation(), to)).isCancelled()) steve.setLocation(to);
                }
                case "damage" -> server.print("[Steve damage] " + (call(new EntityDamageEvent(steve)).isCancelled() ? "cancelled" : "taken"));
                case "click" -> inventory(new InventoryClickEvent(steve.getOpenInventory(), steve, Integer.parseInt(a[1])));
                case "drag" -> inventory(new InventoryDragEvent(steve.getOpenInventory(), steve));
                case "perm" -> steve.setPermission(a[1], Boolean.parseBoolean(a[2]));
                case "block" -> server.getWorld(a[1]).getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])).setType(Material.valueOf(a[5].toUpperCase()));
                case "quit" -> { call(new PlayerQuitEvent(steve)); server.getOnlinePlayers().remove(steve); }
                case "papi" -> server.print("[papi] " + PlaceholderAPI.setPlaceholders(steve, rest));
                case "balance" -> { if (a.length > 1) bank.set(steve, Double.parseDouble(a[1])); else server.print("[balance] " + bank.balance(steve)); }
                case "region" -> WorldGuard.getInstance().getPlatform().getRegionContainer().addRegion(new ProtectedRegion(a[1], a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]), Integer.parseInt(a[6])));
                default -> { if (a[0].startsWith("/")) command(steve, line.trim(), false); else server.print("[server] unknown line: " + line); }
            }
        } catch (RuntimeException e) { server.print("[server] " + e); }
        for (long t = 0; t < ticks; t++) {
            server.tick();
            if (realTime) try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /**
     * Only the main plug-in's onDisable runs, whereas Paper disables every loaded plug-in on stop.
     */
    public void stop() { plugin.onDisable(); server.print("[server] stopped"); }

    private void command(CommandSender sender, String text, boolean tab) {
        // Cancelling this event or changing its message has no effect here, whereas Paper then
        // skips the command or runs the changed text.
        if (!tab && sender instanceof Player player) call(new PlayerCommandPreprocessEvent(player, text));
        String[] parts = text.replaceFirst("^/", "").split(" ", tab ? -1 : 0);
        BasicCommand command = commands.get(parts[0]);
        if (command == null || (command.permission() != null && !sender.hasPermission(command.permission()))) { sender.sendMessage(Component.text("Unknown or incomplete command")); return; }
        CommandSourceStack source = () -> sender;
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (tab) server.print("[tab] " + String.join(", ", command.suggest(source, args))); else command.execute(source, args);
    }

    private void inventory(InventoryInteractEvent event) {
        if (event.getView() == null) { server.print("[server] Steve has no inventory open"); return; }
        server.print("[Steve " + (event instanceof InventoryClickEvent ? "click" : "drag") + "] " + (call(event).isCancelled() ? "cancelled" : "allowed"));
    }

    private <E extends Event> E call(E event) { server.getPluginManager().callEvent(event); return event; }

    private JavaPlugin load(JavaPlugin plugin, String name, String version, File directory) {
        plugin.init(server, name, version, new File(directory, "plugins/" + name));
        server.getPluginManager().addPlugin(plugin);
        // The plug-in stays registered and is not disabled, whereas Paper disables a plug-in whose
        // onEnable throws; only its command registration is skipped.
        try { plugin.onEnable(); } catch (RuntimeException e) { server.print("[server] Error occurred while enabling " + name + ": " + e); return plugin; }
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, () -> commands);
        return plugin;
    }

    private static ClassLoader foliaLoader() throws IOException {
        Path dir = Files.createTempDirectory("folia");
        Path source = Files.writeString(dir.resolve("RegionizedServer.java"), "package io.papermc.paper.threadedregions; public final class RegionizedServer {}");
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString());
        URL pluginRoot = new URL(StandInServer.class.getClassLoader().getResource("plugin.yml"), ".");
        return new URLClassLoader(new URL[] {pluginRoot, dir.toUri().toURL()}, StandInServer.class.getClassLoader()) {
            @Override protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("com.torlano.")) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) { Class<?> loaded = findLoadedClass(name); return loaded != null ? loaded : findClass(name); }
            }
        };
    }

    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer(new File("."), List.of(args).contains("folia"), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) if (!line.isBlank()) standIn.run(line);
        standIn.stop();
    }

    public static final class Bank implements Economy {
        private final Map<UUID, Double> balances = new HashMap<>();
        public double balance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0D); }
        public void set(OfflinePlayer player, double amount) { balances.put(player.getUniqueId(), amount); }
        @Override public boolean has(OfflinePlayer player, double amount) { return balance(player) >= amount; }
        @Override public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount < 0 || !has(player, amount)) return new EconomyResponse(false);
            set(player, balance(player) - amount);
            return new EconomyResponse(true);
        }
    }
}
