/*
 * Checks how /rtp answers bad arguments, missing permissions, and worlds it can't use. Whole
 * outputs are compared, so no extra line may appear.
 */
package com.torlano.rtp.command;

import com.torlano.rtp.ServerTest;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RtpCommandTest extends ServerTest {
    private static final List<String> NO_PERMISSION = List.of("[Steve] You don't have permission.");

    /**
     * A missing world, an unknown sub-command, and "location world 1" (which has no z) all give
     * the usage line. A non-number in x or in the radius gives the number error instead. The last
     * check turns the location command off in config.yml.
     */
    @Test void badArgumentsAnswerUsageOrInvalidNumber() throws Exception {
        List<String> usage = List.of("[Steve] Usage: /rtp <gui|random|world <world>|location <world> <x> <z> [radius]|cancel|reload|info|status|admin>");
        for (String line : List.of("/rtp world", "/rtp nothing", "/rtp location world 1")) assertEquals(usage, run(line), line);
        for (String line : List.of("/rtp location world a 1", "/rtp location world 1 2 x")) assertEquals(List.of("[Steve] Coordinates and radius must be numbers."), run(line), line);
        edit("config.yml", "location-command.enabled", false);
        assertEquals(List.of("[Steve] The location command is disabled."), run("/rtp location world 1 2"));
    }

    /**
     * reload, info, status and admin need nodes the test player lacks by default. random,
     * location, gui and world are allowed until their nodes are set false; world.* covers every
     * world.
     */
    @Test void guardedSubCommandsNeedTheirPermission() {
        for (String line : List.of("/rtp reload", "/rtp info", "/rtp status", "/rtp admin stats")) assertEquals(NO_PERMISSION, run(line), line);
        for (String node : List.of("random", "location", "gui", "world.*")) run("perm avenoxrtp." + node + " false");
        for (String line : List.of("/rtp random", "/rtp location world 1 2", "/rtp gui", "/rtp world world")) assertEquals(NO_PERMISSION, run(line), line);
    }

    /**
     * The world request is left pending in its countdown, so a second request for another world is
     * refused as already pending.
     */
    @Test void unknownDisabledOrAlreadyPendingWorldsAreRefused() throws Exception {
        assertEquals(List.of("[Steve] Unknown world: nowhere"), run("/rtp world nowhere"));
        edit("world.yml", "worlds.world_nether.enabled", false);
        assertEquals(List.of("[Steve] Random teleport is disabled in world_nether."), run("/rtp world world_nether"));
        run("/rtp world world");
        assertEquals(List.of("[Steve] You already have a teleport pending."), run("/rtp world world_the_end"));
    }
}
