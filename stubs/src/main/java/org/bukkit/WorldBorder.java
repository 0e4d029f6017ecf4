// Stand-in for Paper's API: a world border with a size and a center.
package org.bukkit;

public class WorldBorder {
    private final Location center; private double size = 59_999_968;
    public WorldBorder(Location center) { this.center = center; }
    public double getSize() { return size; }
    public void setSize(double size) { this.size = size; }
    public Location getCenter() { return center.clone(); }
}
