/*
 * Checks what ends a pending teleport, movement or commands, and how long damage protection lasts
 * after landing.
 */
package com.torlano.rtp.teleport;

import com.torlano.rtp.ServerTest;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TeleportManagerTest extends ServerTest {
    private static final String MOVED = "[Steve] Teleport cancelled: you moved.";

    /**
     * Moving to x 0.55 does not cancel, while x 3 does, and so does a move to another world at the
     * same coordinates. With movement-threshold 5, after the player is put back at x 0.5, a move
     * to 4 is allowed and a move to 12 cancels.
     */
    @Test void movingPastTheThresholdOrToAnotherWorldCancels() throws Exception {
        assertFalse(run("/rtp world world", "move 0.55 65 0.5").contains(MOVED));
        assertTrue(run("move 3 65 0.5").contains(MOVED));
        assertTrue(run("/rtp world world", "move 3 65 0.5 world_nether").contains(MOVED));
        edit("config.yml", "teleport.delay.movement-threshold", 5);
        assertFalse(run("move 0.5 65 0.5 world", "/rtp world world", "move 4 65 0.5").contains(MOVED));
        assertTrue(run("move 12 65 0.5").contains(MOVED));
    }

    /**
     * By default commands don't cancel. With cancel-on-command on, /msg, listed without its slash
     * in command-whitelist, passes, while /spawn cancels.
     */
    @Test void commandsCancelOnlyWhenCancelOnCommandIsOnAndTheyAreNotWhitelisted() throws Exception {
        assertFalse(run("/rtp world world", "/spawn").contains("[Steve] Teleport cancelled."));
        edit("config.yml", "teleport.delay.cancel-on-command", true);
        edit("config.yml", "teleport.delay.command-whitelist", List.of("msg"));
        assertFalse(run("/msg Alex hi").contains("[Steve] Teleport cancelled."));
        assertTrue(run("/spawn").contains("[Steve] Teleport cancelled."));
    }

    /**
     * Damage is cancelled right after landing and taken again after "wait 5". With protection
     * disabled, a fresh landing takes damage at once. The two bypasses let the second request run
     * straight away.
     */
    @Test void protectionCancelsDamageForItsSecondsAfterATeleport() throws Exception {
        run("perm avenoxrtp.bypass.delay true", "perm avenoxrtp.bypass.cooldown true", "/rtp world world", "wait 4");
        assertEquals(List.of("[Steve damage] cancelled"), run("damage"));
        assertEquals(List.of("[Steve damage] taken"), run("wait 5", "damage").subList(0, 1));
        edit("config.yml", "teleport.protection.enabled", false);
        run("/rtp world world", "wait 4");
        assertEquals(List.of("[Steve damage] taken"), run("damage"));
    }
}
