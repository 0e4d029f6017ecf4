// Stand-in for Paper's API: a world over a fixed terrain (stone, solid ground at y 64, columns of water and lava every 16 blocks) with placed blocks.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {
    public static final int SURFACE = 64;
    private final Server server; private final String name; private final Material ground;
    private final WorldBorder border = new WorldBorder(new Location(this, 0, 0, 0));
    private final Map<List<Integer>, Material> placed = new HashMap<>();

    public World(Server server, String name, Material ground) { this.server = server; this.name = name; this.ground = ground; }
    public String getName() { return name; }
    public List<Player> getPlayers() { return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).toList(); }
    public WorldBorder getWorldBorder() { return border; }
    /**
     * Always gives the same point, where Paper keeps a spawn for each world that setSpawnLocation
     * can move.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, SURFACE + 1, 0.5); }
    /**
     * Fixed at -64 for every world here, while Paper's nether and end start at 0 and top out at
     * 256.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public int getHighestBlockYAt(int x, int z) {
        int y = getMaxHeight() - 1;
        while (y > getMinHeight() && getType(x, y, z) == Material.AIR) y--;
        return y;
    }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Material getType(int x, int y, int z) {
        Material set = placed.get(List.of(x, y, z));
        if (set != null) return set;
        Material top = Math.floorMod(x, 16) == 0 ? Material.WATER : Math.floorMod(z, 16) == 0 ? Material.LAVA : ground;
        if (y > SURFACE) return Material.AIR;
        if (y == SURFACE || (y > SURFACE - 3 && top != ground)) return top;
        return y > getMinHeight() ? Material.STONE : Material.BEDROCK;
    }
    public void setType(int x, int y, int z, Material type) { placed.put(List.of(x, y, z), type); }
}
