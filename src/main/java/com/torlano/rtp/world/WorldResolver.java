/*
 * Looks up loaded Bukkit worlds by name, returning an empty Optional for blank or unknown names,
 * and lists the names of loaded worlds.
 */
package com.torlano.rtp.world;

import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.World;

public final class WorldResolver {
  private WorldResolver() {
  }

  public static Optional<World> find(String name) {
    if (name == null || name.isBlank()) {
      return Optional.empty();
    }

    // The exact lookup runs before the nether fallback, so a loaded world with the requested name
    // always wins.
    World exact = Bukkit.getWorld(name);
    if (exact != null) {
      return Optional.of(exact);
    }

    // Fall back to the default nether world name when "world_the_nether" isn't loaded
    if (name.equalsIgnoreCase("world_the_nether")) {
      World legacy = Bukkit.getWorld("world_nether");
      if (legacy != null) {
        return Optional.of(legacy);
      }
    }

    return Optional.empty();
  }

  public static List<String> loaded() {
    return Bukkit.getWorlds().stream().map(t -> t.getName()).toList();
  }
}
