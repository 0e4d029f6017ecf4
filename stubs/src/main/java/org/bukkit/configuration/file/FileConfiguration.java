// Stand-in for Paper's API: the settings of one file.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration() { super("", new LinkedHashMap<>()); }
}
