// Stand-in for Paper's API: a point in a world.
package org.bukkit;

/**
 * distanceSquared ignores the worlds here, while Paper's throws when the two worlds differ.
 */
public class Location {
    private final World world; private final double x, y, z;
    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public double distanceSquared(Location o) { return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z); }
    @Override public Location clone() { return new Location(world, x, y, z); }
}
