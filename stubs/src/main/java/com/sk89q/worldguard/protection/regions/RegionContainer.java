// Stand-in for WorldGuard: the defined regions, and queries over them.
package com.sk89q.worldguard.protection.regions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegionContainer {
    private final List<ProtectedRegion> regions = new CopyOnWriteArrayList<>();
    public void addRegion(ProtectedRegion region) { regions.add(region); }
    public RegionQuery createQuery() { return new RegionQuery(regions); }
}
