// Stand-in for Paper's API: a section of YAML settings read and written by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map; private final String name;

    public ConfigurationSection(String name, Map<String, Object> map) { this.name = name; this.map = map; }
    public String getName() { return name; }
    /**
     * Ignores deep and gives only the top-level keys; with deep true, Bukkit also lists every
     * nested path, such as a.b.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }
    public Object get(String path) {
        Object value = map;
        // Consults no defaults, whereas Bukkit's get falls back to the root's default section when
        // a path is missing.
        for (String part : path.split("\\.")) value = value instanceof Map<?, ?> m ? m.get(part) : null;
        return value;
    }
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection(path.substring(path.lastIndexOf('.') + 1), (Map<String, Object>) m) : null;
    }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { Object v = get(path); return v == null ? def : String.valueOf(v); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public List<String> getStringList(String path) { return get(path) instanceof List<?> l ? l.stream().filter(Objects::nonNull).map(String::valueOf).toList() : List.of(); }
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.get(parts[i]) instanceof Map)) section.put(parts[i], new LinkedHashMap<String, Object>());
            section = (Map<String, Object>) section.get(parts[i]);
        }
        if (value == null) section.remove(parts[parts.length - 1]); else section.put(parts[parts.length - 1], value);
    }
}
