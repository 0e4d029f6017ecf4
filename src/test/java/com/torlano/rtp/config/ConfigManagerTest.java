/*
 * Checks how settings from config.yml, world.yml and cooldown.yml combine, and how world.yml entry
 * names are matched to loaded worlds.
 */
package com.torlano.rtp.config;

import com.torlano.rtp.ServerTest;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigManagerTest extends ServerTest {
    /**
     * The delay comes from the most specific key that is set. teleport.delay.seconds 3 applies
     * until the world's warmup of 2 overrides it, and the world's delay of 1 overrides warmup
     * while both are set. The cooldown for world falls back to default-seconds 30 from
     * cooldown.yml, while the nether's own cooldown of 10 applies to the nether.
     */
    @Test void delayAndCooldownFallBackToTheMainFiles() throws Exception {
        edit("config.yml", "teleport.delay.seconds", 3);
        assertEquals("[Steve actionbar] Teleporting in 3s", run("/rtp world world").get(1));
        edit("world.yml", "worlds.world.warmup", 2);
        assertEquals("[Steve actionbar] Teleporting in 2s", run("/rtp cancel", "/rtp world world").get(4));
        edit("world.yml", "worlds.world.delay", 1);
        edit("cooldown.yml", "default-seconds", 30);
        assertEquals("[Steve actionbar] Teleporting in 1s", run("/rtp cancel", "/rtp world world").get(4));
        run("wait 3");
        assertTrue(run("/rtp world world").get(0).endsWith("(30s) before teleporting again."));
        edit("world.yml", "worlds.world_nether.cooldown", 10);
        run("/rtp world world_nether", "wait 7");
        assertTrue(run("/rtp world world_nether").get(0).endsWith("(10s) before teleporting again."));
    }

    /**
     * An unknown shape is treated as a square, so min-x 1000 and max-x 1060 must bound the landing
     * x.
     */
    @Test void anUnknownShapeIsASquare() throws Exception {
        edit("world.yml", "worlds.world_the_end.shape", "HEXAGON");
        edit("world.yml", "worlds.world_the_end.min-x", 1000);
        edit("world.yml", "worlds.world_the_end.max-x", 1060);
        int[] at = teleport(run("/rtp world world_the_end", "wait 7"));
        assertTrue(at[0] >= 1000 && at[0] <= 1060, String.valueOf(at[0]));
    }

    /**
     * The nether entry in world.yml is moved to world_the_nether and reread. Requests by either
     * name must then land in the loaded world_nether. The delay and cooldown bypasses let the
     * second request follow at once.
     */
    @Test void worldNetherAndWorldTheNetherStandForEachOther() throws Exception {
        File file = dir.resolve("plugins/TorlanoRTP/world.yml").toFile();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set("worlds.world_the_nether", yaml.get("worlds.world_nether"));
        yaml.set("worlds.world_nether", null);
        yaml.save(file);
        run("perm avenoxrtp.bypass.delay true", "perm avenoxrtp.bypass.cooldown true", "perm avenoxrtp.reload true", "/rtp reload");
        for (String name : List.of("world_nether", "world_the_nether")) {
            assertEquals("world_nether", run("/rtp world " + name, "wait 4").stream().filter(l -> l.startsWith("[Steve teleport]")).findFirst().orElseThrow().split(" ")[2]);
        }
    }
}
