/*
 * Starts the random-teleport plugin: on enable it builds its services in dependency order, hooks
 * them into a Paper command and event listeners, and on disable it shuts down the services that
 * keep state. Configuration loads first because the cooldown cleanup timer and every later
 * component read it. The cooldown store, location cache, economy hook and WorldGuard hook feed the
 * location generator. The generator serves the RTP manager, the manager serves the teleport
 * manager, and the GUI and command are built on top of them. The command is registered through the
 * lifecycle commands event and hands its work to the Bukkit-style executor.
 */
package com.torlano.rtp;

import com.torlano.rtp.command.RtpCommand;
import com.torlano.rtp.config.ConfigManager;
import com.torlano.rtp.cooldown.CooldownManager;
import com.torlano.rtp.economy.EconomyHook;
import com.torlano.rtp.gui.RtpGui;
import com.torlano.rtp.integration.WorldGuardIntegration;
import com.torlano.rtp.location.LocationCache;
import com.torlano.rtp.location.LocationGenerator;
import com.torlano.rtp.manager.RtpManager;
import com.torlano.rtp.placeholder.RtpExpansion;
import com.torlano.rtp.scheduler.SchedulerAdapter;
import com.torlano.rtp.teleport.TeleportManager;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.Collection;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class TorlanoRTP extends JavaPlugin {
    private ConfigManager configs; private SchedulerAdapter scheduler; private CooldownManager cooldowns; private LocationCache cache; private RtpManager rtp; private TeleportManager teleports;
    @Override public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when it is missing, so the
        // ConfigManager load right after it always has a file to read.
        saveDefaultConfig(); configs = new ConfigManager(this); configs.load(); scheduler = SchedulerAdapter.create(this);
        // The interval is seconds times 20 ticks, with a floor of 20 ticks: the default 300 gives
        // 6000 ticks. The task schedules itself again after each run instead of repeating. It is
        // an anonymous class so that `this` is the Runnable, where a lambda's `this` would be the
        // plugin.
        cooldowns = new CooldownManager(this); cooldowns.load(); if (configs.cooldown().getBoolean("cleanup.enabled", true)) { long interval = Math.max(20, configs.cooldown().getLong("cleanup.interval-seconds", 300) * 20); scheduler.later(interval, new Runnable() { @Override public void run() { cooldowns.cleanupExpired(); scheduler.later(interval, this); } }); }
        cache = new LocationCache(this); EconomyHook eco = new EconomyHook(this); WorldGuardIntegration wg = new WorldGuardIntegration(this); LocationGenerator generator = new LocationGenerator(this, scheduler, cache, wg);
        rtp = new RtpManager(this, scheduler, configs, cooldowns, eco, generator); teleports = new TeleportManager(this, scheduler, configs, cooldowns, rtp); RtpGui gui = new RtpGui(this, configs, teleports, cooldowns); RtpCommand command = new RtpCommand(this, configs, scheduler, cooldowns, rtp, teleports, gui);
        // The adapter calls the executor with a null Command and the fixed label "rtp" whatever
        // alias was typed. Paper checks avenoxrtp.use before execute runs, and onCommand checks it
        // again.
        BasicCommand paperCommand = new BasicCommand() { @Override public void execute(CommandSourceStack source, String[] args) { command.onCommand(source.getSender(), null, "rtp", args); } @Override public Collection<String> suggest(CommandSourceStack source, String[] args) { return command.onTabComplete(source.getSender(), null, "rtp", args); } @Override public String permission() { return "avenoxrtp.use"; } };
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> event.registrar().register("rtp", "Random teleport command", List.of("randomtp", "randomteleport"), paperCommand));
        getServer().getPluginManager().registerEvents(teleports, this); getServer().getPluginManager().registerEvents(gui, this);
        // The placeholder expansion is registered only when PlaceholderAPI is installed.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) new RtpExpansion(this, rtp, cooldowns).register();
        getLogger().info("TorlanoRTP enabled on " + getServer().getName());
    }
    /**
     * A field stays null if onEnable stopped before creating it, so each one is checked before
     * shutdown.
     */
    @Override public void onDisable() { if (teleports != null) teleports.shutdown(); if (cooldowns != null) cooldowns.shutdown(); if (cache != null) cache.clear(); }
    public ConfigManager configs() { return configs; } public SchedulerAdapter scheduler() { return scheduler; } public RtpManager rtp() { return rtp; }
}
