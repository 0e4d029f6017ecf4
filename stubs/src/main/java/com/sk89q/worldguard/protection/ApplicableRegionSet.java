// Stand-in for WorldGuard: the regions that apply at a location.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Set;

public class ApplicableRegionSet {
    private final Set<ProtectedRegion> regions;
    public ApplicableRegionSet(Set<ProtectedRegion> regions) { this.regions = regions; }
    public Set<ProtectedRegion> getRegions() { return regions; }
}
