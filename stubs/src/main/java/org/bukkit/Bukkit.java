// Stand-in for Paper's API: the static access to the running server.
package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;
    private Bukkit() {}
    public static void setServer(Server server) { Bukkit.server = server; }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
}
