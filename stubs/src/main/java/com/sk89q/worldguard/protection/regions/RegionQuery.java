// Stand-in for WorldGuard: finds the regions that hold a location.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;

import java.util.List;
import java.util.stream.Collectors;

public class RegionQuery {
    private final List<ProtectedRegion> regions;
    public RegionQuery(List<ProtectedRegion> regions) { this.regions = regions; }
    /**
     * Each call filters every defined region by world name and x-z box. Real WorldGuard answers
     * from that world's region manager through a query cache, which this stub skips.
     */
    public ApplicableRegionSet getApplicableRegions(Location location) { return new ApplicableRegionSet(regions.stream().filter(r -> r.contains(location)).collect(Collectors.toSet())); }
}
