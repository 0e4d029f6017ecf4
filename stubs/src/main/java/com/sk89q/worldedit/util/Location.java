// Stand-in for WorldEdit: a location by world name and coordinates.
package com.sk89q.worldedit.util;

public class Location {
    private final String world; private final double x, z;
    public Location(String world, double x, double z) { this.world = world; this.x = x; this.z = z; }
    public String getWorld() { return world; }
    public double getX() { return x; }
    public double getZ() { return z; }
}
