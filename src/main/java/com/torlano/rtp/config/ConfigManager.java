/*
 * Loads and holds the plugin's six YAML configurations and builds per-world settings from them.
 * load reads config.yml through the plugin, copies each other bundled file into the data folder if
 * it is missing, and parses it. reload runs the same load again and replaces every stored
 * configuration object, so a caller holding an old one keeps seeing the old values. world and
 * enabledWorlds combine world.yml sections with defaults from the main and cooldown files.
 */
package com.torlano.rtp.config;

import com.torlano.rtp.TorlanoRTP;
import com.torlano.rtp.world.WorldResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class ConfigManager {
    private final TorlanoRTP plugin; private FileConfiguration config,worlds,messages,gui,effects,cooldown;
    public ConfigManager(TorlanoRTP plugin){this.plugin=plugin;}
    public void load(){plugin.reloadConfig();config=plugin.getConfig();worlds=load("world.yml");messages=load("messages.yml");gui=load("gui.yml");effects=load("effects.yml");cooldown=load("cooldown.yml");
        // Point the nether button at world_the_nether when that world is loaded
        ConfigurationSection nether = gui.getConfigurationSection("world-buttons.nether");
        // The change is made only in memory and is never saved to gui.yml. It applies only when
        // the button names world_nether, in any case, and world_the_nether is loaded.
        if (nether != null && "world_nether".equalsIgnoreCase(nether.getString("world", "")) && plugin.getServer().getWorld("world_the_nether") != null) nether.set("world", "world_the_nether");
    }
    /**
     * saveResource with false never overwrites a file that already exists, so an edited file is
     * kept.
     */
    private FileConfiguration load(String name){File f=new File(plugin.getDataFolder(),name);if(!f.exists())plugin.saveResource(name,false);return YamlConfiguration.loadConfiguration(f);}
    public FileConfiguration config(){return config;} public FileConfiguration worlds(){return worlds;} public FileConfiguration messages(){return messages;} public FileConfiguration gui(){return gui;} public FileConfiguration effects(){return effects;} public FileConfiguration cooldown(){return cooldown;}
    /**
     * A request for world_nether falls back to the worlds.world_the_nether section. The result is
     * null when neither section exists.
     */
    public WorldSettings world(String name){ConfigurationSection s=worlds.getConfigurationSection("worlds."+name); if(s==null && "world_nether".equalsIgnoreCase(name)) s=worlds.getConfigurationSection("worlds.world_the_nether"); return s==null?null:WorldSettings.from(s,config,cooldown);}
    /**
     * Returns only top-level keys, as a fresh list the caller may change.
     */
    public List<String> configuredWorlds(){ConfigurationSection s=worlds.getConfigurationSection("worlds");return s==null?List.of():new ArrayList<>(s.getKeys(false));}
    /**
     * A world is listed only when its section exists, its enabled flag is true, and WorldResolver
     * finds it.
     */
    public List<String> enabledWorlds(){List<String> out=new ArrayList<>();for(String n:configuredWorlds()){WorldSettings s=world(n);if(s!=null&&s.enabled()&&WorldResolver.find(n).isPresent())out.add(n);}return out;}
    public void reload(){load();}
}
