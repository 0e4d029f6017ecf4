// Stand-in for Paper's API: a plug-in with its data folder, config.yml, bundled resources, logger, meta and lifecycle events.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final LifecycleEventManager lifecycle = new LifecycleEventManager();
    private Server server; private String name, version; private File dataFolder; private Logger logger; private FileConfiguration config;

    public final void init(Server server, String name, String version, File dataFolder) {
        this.server = server; this.name = name; this.version = version; this.dataFolder = dataFolder;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { server.print("[" + name + "] " + record.getLevel() + ": " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }
    public void onEnable() {}
    public void onDisable() {}
    @Override public Server getServer() { return server; }
    @Override public String getName() { return name; }
    public PluginMeta getPluginMeta() { return () -> version; }
    public Logger getLogger() { return logger; }
    public File getDataFolder() { return dataFolder; }
    public LifecycleEventManager getLifecycleManager() { return lifecycle; }
    public FileConfiguration getConfig() { if (config == null) reloadConfig(); return config; }
    /**
     * Loads only the file on disk; Bukkit also sets the bundled config.yml as defaults, so missing
     * keys are read from the jar.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
    public void saveDefaultConfig() { saveResource("config.yml", false); }
    public void saveResource(String resource, boolean replace) {
        File out = new File(dataFolder, resource);
        // Returns silently, where Bukkit logs a warning that the file already exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resource + "' cannot be found");
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), in.readAllBytes());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
