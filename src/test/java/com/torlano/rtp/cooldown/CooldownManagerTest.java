/*
 * Checks when a cooldown starts, whether it is kept per world or for all worlds, and that expired
 * entries are removed. The delay bypass, set before each test, lets "wait 4" see a teleport
 * through.
 */
package com.torlano.rtp.cooldown;

import com.torlano.rtp.ServerTest;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CooldownManagerTest extends ServerTest {
    private static final String STARTED = "[Steve] Searching for a safe spot in ";

    @BeforeEach void skipDelay() { run("perm avenoxrtp.bypass.delay true"); }

    /**
     * With per-world on, the default, a cooldown in world does not stop world_nether. After
     * per-world is turned off, the end teleport still starts, but then both the end and world are
     * refused, so one cooldown covers every world.
     */
    @Test void cooldownsAreKeptPerWorldOrGlobally() throws Exception {
        run("/rtp world world", "wait 4");
        assertEquals(STARTED + "world_nether...", run("/rtp world world_nether", "wait 4").get(0));
        edit("cooldown.yml", "per-world", false);
        assertEquals(STARTED + "world_the_end...", run("/rtp world world_the_end", "wait 4").get(0));
        assertTrue(run("/rtp world world_the_end").get(0).startsWith("[Steve] You must wait "));
        assertTrue(run("/rtp world world").get(0).startsWith("[Steve] You must wait "));
    }

    @Test void theBypassPermissionSkipsTheCooldown() {
        run("/rtp world world", "wait 4");
        assertEquals(STARTED + "world...", run("perm avenoxrtp.bypass.cooldown true", "/rtp world world").get(0));
    }

    /**
     * max-y 10 makes the search fail. By default a failure starts no cooldown, so the next try
     * starts at once. With start-on-failure true, a failure does start it.
     */
    @Test void aFailureStartsTheCooldownOnlyWithStartOnFailure() throws Exception {
        edit("world.yml", "worlds.world.max-y", 10);
        assertTrue(run("/rtp world world", "wait 4").contains("[Steve] No safe location was found. Try again."));
        assertEquals(STARTED + "world...", run("/rtp world world", "wait 4").get(0));
        edit("cooldown.yml", "start-on-failure", true);
        run("/rtp world world", "wait 4");
        assertTrue(run("/rtp world world").get(0).startsWith("[Steve] You must wait "));
    }

    /**
     * The cooldown manager's private data map is read by reflection, and the same map object is
     * checked before and after the cleanup interval passes. So cleanup must remove entries from
     * that map rather than replace it.
     */
    @Test void cleanupRemovesExpiredCooldownsEachInterval() throws Exception {
        edit("cooldown.yml", "cleanup.interval-seconds", 1);
        edit("world.yml", "worlds.world.cooldown", 1);
        restart();
        run("perm avenoxrtp.bypass.delay true", "/rtp world world", "wait 4");
        Map<?, ?> data = (Map<?, ?>) field(field(server.plugin(), "cooldowns"), "data");
        assertFalse(data.isEmpty());
        Thread.sleep(1100);
        run("wait 1");
        assertTrue(data.isEmpty());
    }
}
