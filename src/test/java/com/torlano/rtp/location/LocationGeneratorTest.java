/*
 * Checks where the location search may land: inside the world's shape, the world border and the
 * spawn distance, and only on ground the safety settings accept. Delay and cooldown are bypassed
 * before each test so many searches can run in one method. column asks for a radius-1 circle
 * around one point, which ties the result to that spot of the test world.
 */
package com.torlano.rtp.location;

import com.torlano.rtp.ServerTest;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class LocationGeneratorTest extends ServerTest {
    private static final String NONE = "[Steve] No safe location was found. Try again.";

    @BeforeEach void skipDelayAndCooldown() { run("perm avenoxrtp.bypass.delay true", "perm avenoxrtp.bypass.cooldown true"); }

    private List<String> column(int x, int z) { return run("/rtp location world " + x + " " + z + " 1", "wait 4"); }

    /**
     * world becomes a rectangle over x 1000 to 1060 and z -20 to 20. The end keeps a circle, moved
     * to centre x 2000 with radius 100. Each of the five rounds checks both shapes.
     */
    @Test void eachShapeKeepsToItsBounds() throws Exception {
        edit("world.yml", "worlds.world.shape", "RECTANGLE");
        edit("world.yml", "worlds.world.min-x", 1000);
        edit("world.yml", "worlds.world.max-x", 1060);
        edit("world.yml", "worlds.world.min-z", -20);
        edit("world.yml", "worlds.world.max-z", 20);
        edit("world.yml", "worlds.world_the_end.center-x", 2000);
        edit("world.yml", "worlds.world_the_end.radius", 100);
        for (int i = 0; i < 5; i++) {
            int[] at = teleport(run("/rtp world world", "wait 4"));
            assertTrue(at[0] >= 1000 && at[0] <= 1060 && Math.abs(at[2]) <= 20, at[0] + " " + at[2]);
            at = teleport(run("/rtp world world_the_end", "wait 4"));
            assertTrue(Math.hypot(at[0] - 2000, at[2]) <= 101, at[0] + " " + at[2]);
        }
    }

    /**
     * The border is shrunk to 100 and the bounds are set to ±45 on both axes. Landings are
     * accepted only within -34 to 33 on each axis, narrower than both, and must be at least 20
     * from the origin.
     */
    @Test void worldBorderMarginAndSpawnDistanceNarrowTheSpots() throws Exception {
        server.server().getWorld("world").getWorldBorder().setSize(100);
        edit("config.yml", "safety.minimum-spawn-distance", 20);
        for (String axis : List.of("x", "z")) {
            edit("world.yml", "worlds.world.min-" + axis, -45);
            edit("world.yml", "worlds.world.max-" + axis, 45);
        }
        for (int i = 0; i < 5; i++) {
            int[] at = teleport(run("/rtp world world", "wait 4"));
            assertTrue(at[0] >= -34 && at[0] <= 33 && at[2] >= -34 && at[2] <= 33, at[0] + " " + at[2]);
            assertTrue(Math.hypot(at[0], at[2]) >= 20, at[0] + " " + at[2]);
        }
    }

    /**
     * (1001, 1001) lands on grass at y 65. (1008, 1001), (1001, 1008) and (1001, 1009) are
     * refused. (1001, 1009) passes once nearby-radius is 0, so its refusal came from what lies
     * around it. water-allowed then lets (1008, 1001) land on WATER.
     */
    @Test void dangerousGroundAndItsSurroundingsAreRefused() throws Exception {
        assertTrue(column(1001, 1001).contains("[Steve teleport] world 1001 65 1001 on GRASS_BLOCK"));
        assertTrue(column(1008, 1001).contains(NONE));
        assertTrue(column(1001, 1008).contains(NONE));
        assertTrue(column(1001, 1009).contains(NONE));
        edit("config.yml", "safety.nearby-radius", 0);
        assertTrue(column(1001, 1009).contains("[Steve teleport] world 1001 65 1009 on GRASS_BLOCK"));
        edit("config.yml", "safety.water-allowed", true);
        assertTrue(column(1008, 1001).contains("[Steve teleport] world 1008 65 1001 on WATER"));
    }

    /**
     * blocked and blacklist-blocks each refuse grass when they list it, and each list is emptied
     * again before the next one is tried. In whitelist mode only allowed-ground passes, so grass
     * fails until STONE is placed at y 65; the landing is then one block higher, at 66, on stone.
     */
    @Test void blockedBlacklistedAndNotWhitelistedGroundIsRefused() throws Exception {
        for (String list : List.of("safety.blocked", "safety.blacklist-blocks")) {
            edit("config.yml", list, List.of("GRASS_BLOCK"));
            assertTrue(column(1001, 1001).contains(NONE), list);
            edit("config.yml", list, List.of());
        }
        edit("config.yml", "safety.whitelist-mode", true);
        edit("config.yml", "safety.allowed-ground", List.of("STONE"));
        assertTrue(column(1001, 1001).contains(NONE));
        run("block world 1001 65 1001 STONE");
        assertTrue(column(1001, 1001).contains("[Steve teleport] world 1001 66 1001 on STONE"));
    }
}
