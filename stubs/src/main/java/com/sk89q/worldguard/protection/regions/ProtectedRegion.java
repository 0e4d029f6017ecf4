// Stand-in for WorldGuard: a region, a box over x and z in one world, all heights.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;

public class ProtectedRegion {
    private final String id, world; private final int minX, minZ, maxX, maxZ;
    public ProtectedRegion(String id, String world, int x1, int z1, int x2, int z2) {
        this.id = id; this.world = world; minX = Math.min(x1, x2); maxX = Math.max(x1, x2); minZ = Math.min(z1, z2); maxZ = Math.max(z1, z2);
    }
    public String getId() { return id; }
    public boolean contains(Location l) {
        int x = (int) Math.floor(l.getX()), z = (int) Math.floor(l.getZ());
        return world.equals(l.getWorld()) && x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }
}
