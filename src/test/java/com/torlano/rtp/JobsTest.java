/*
 * End-to-end checks of the random-teleport plug-in, made by feeding script lines to a test server
 * and comparing the output lines it logs. Lines starting with "/" are player commands. The others
 * ("wait", "move", "perm", "click", "papi", "balance", "region", "console") are harness
 * directives, and their output is tagged by channel, such as "[Steve actionbar]". Each test gets a
 * fresh server and temp folder from ServerTest, so permissions, config edits and cooldowns last
 * only within one test method. Many assertions compare exact slices of output, so changing the
 * text or order of a message breaks them.
 */
package com.torlano.rtp;

import com.torlano.rtp.event.RtpEvents;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JobsTest extends ServerTest {
    /**
     * All six YAML files must exist after the first enable. messages.yml is then replaced by a
     * file holding one key, and the server is restarted, so /rtp world must print that custom text
     * with %world% filled in as "world". The last check turns the use node off, after which a bare
     * /rtp is expected to answer like an unknown command.
     */
    @Test void enablesWithItsFilesCommandsAndListeners() throws Exception {
        Path folder = dir.resolve("plugins/TorlanoRTP");
        for (String file : List.of("config.yml", "world.yml", "messages.yml", "gui.yml", "effects.yml", "cooldown.yml")) assertTrue(Files.exists(folder.resolve(file)), file);
        assertTrue(server.server().getOutput().contains("[TorlanoRTP] INFO: TorlanoRTP enabled on Paper"));
        Files.writeString(folder.resolve("messages.yml"), "teleport-started: 'Off to %world%'\n");
        restart();
        assertTrue(run("/rtp world world").contains("[Steve] Off to world"));
        // /randomtp and /randomteleport are expected to open the same menu as /rtp.
        assertTrue(run("/randomtp").contains("[Steve gui] Random Teleport"));
        assertTrue(run("/randomteleport").contains("[Steve gui] Random Teleport"));
        assertEquals(List.of("[Steve] Unknown or incomplete command"), run("perm avenoxrtp.use false", "/rtp"));
    }

    /**
     * A bare /rtp opens the menu by default. Once open-gui-on-base-command is false, it starts a
     * teleport in the world the player stands in, which is "world" here. edit reloads the configs,
     * so no restart is needed between the two runs.
     */
    @Test void baseCommandOpensTheGuiOrTeleportsInTheCurrentWorld() throws Exception {
        assertTrue(run("/rtp").contains("[Steve gui] Random Teleport"));
        edit("config.yml", "open-gui-on-base-command", false);
        assertTrue(run("/rtp").contains("[Steve] Searching for a safe spot in world..."));
    }

    /**
     * The menu shows three buttons, at slots 11, 13 and 15, each with a live player count: 1 for
     * world, where the player is, and 0 for the others. Clicks on an empty slot such as 0, and
     * drags, are cancelled as well. Clicking slot 13 must close the menu, play the click sound and
     * start the nether teleport, with those four lines in that order.
     */
    @Test void guiButtonStartsItsWorldAndEveryClickIsCancelled() {
        List<String> gui = run("/rtp gui");
        assertTrue(gui.containsAll(List.of("slot 11: GRASS_BLOCK Overworld | Players: 1 / Click to teleport", "slot 13: NETHERRACK Nether | Players: 0 / Click to teleport", "slot 15: END_STONE The End | Players: 0 / Click to teleport")), gui.toString());
        assertEquals(List.of("[Steve click] cancelled"), run("click 0"));
        assertEquals(List.of("[Steve drag] cancelled"), run("drag"));
        List<String> click = run("click 13");
        assertEquals(List.of("[Steve gui] closed", "[Steve sound] UI_BUTTON_CLICK", "[Steve] Searching for a safe spot in world_nether...", "[Steve actionbar] Teleporting in 5s"), click.subList(0, 4));
        // Split on spaces, "[Steve teleport] world_nether x y z ..." has the world name at index
        // 2.
        assertEquals("world_nether", run("wait 7").stream().filter(l -> l.startsWith("[Steve teleport]")).findFirst().orElseThrow().split(" ")[2]);
    }

    /**
     * Without bypass permissions, a request shows the searching line, then a 5-second countdown
     * with one action-bar line per second from 5 down to 1, and a tick sound right after the first
     * of them.
     */
    @Test void worldTeleportCountsDownThenLandsSafelyInsideTheBounds() {
        List<String> out = run("/rtp world world", "wait 7");
        assertEquals(List.of("[Steve] Searching for a safe spot in world...", "[Steve actionbar] Teleporting in 5s", "[Steve sound] BLOCK_NOTE_BLOCK_HAT"), out.subList(0, 3));
        for (int s = 4; s >= 1; s--) assertTrue(out.contains("[Steve actionbar] Teleporting in " + s + "s"));
        int[] at = teleport(out);
        // The landing must be within 5000 of 0 on both x and z, at y 65, and the teleport line
        // must name GRASS_BLOCK as the ground.
        assertTrue(Math.abs(at[0]) <= 5000 && Math.abs(at[2]) <= 5000 && at[1] == 65);
        assertTrue(out.contains("[Steve teleport] world " + at[0] + " 65 " + at[2] + " on GRASS_BLOCK"));
        assertTrue(out.containsAll(List.of("[Steve] Teleported to world at " + at[0] + ", 65, " + at[2] + ".", "[Steve title] Teleported! | world", "[Steve sound] ENTITY_ENDERMAN_TELEPORT")));
        // Damage right after landing is cancelled by the protection window. A second request for
        // world is refused by the cooldown that the success started.
        assertEquals(List.of("[Steve damage] cancelled"), run("damage"));
        assertTrue(run("/rtp world world").get(0).startsWith("[Steve] You must wait "));
    }

    /**
     * Moving, damage and /rtp cancel each end the pending request with their own message. The
     * nether request that follows must show "Teleporting in 4s" exactly once, so no countdown from
     * a cancelled request may keep ticking beside it. A quit must drop the request, so no teleport
     * line appears afterwards.
     */
    @Test void movingDamageCancelAndQuitEndAPendingTeleport() {
        assertTrue(run("/rtp world world", "move 3 65 0.5").contains("[Steve] Teleport cancelled: you moved."));
        assertTrue(run("/rtp world world", "damage").contains("[Steve] Teleport cancelled: you took damage."));
        assertTrue(run("/rtp world world_the_end", "/rtp cancel").contains("[Steve] Teleport cancelled."));
        List<String> next = run("/rtp world world_nether", "wait 7");
        assertEquals(1, next.stream().filter("[Steve actionbar] Teleporting in 4s"::equals).count());
        assertTrue(next.stream().anyMatch(l -> l.startsWith("[Steve teleport] world_nether ")), next.toString());
        run("/rtp world world", "quit");
        assertFalse(run("wait 7").stream().anyMatch(l -> l.startsWith("[Steve teleport]")));
    }

    @Test void randomPicksAnEnabledWorldOrTheNamedOne() throws Exception {
        // With no argument, the world is picked from the three configured ones. The request is
        // cancelled at once, so the next line is not refused as already pending.
        assertTrue(run("/rtp random", "/rtp cancel").get(0).matches("\\[Steve] Searching for a safe spot in (world|world_nether|world_the_end)\\.\\.\\."));
        assertEquals("[Steve] Searching for a safe spot in world_the_end...", run("/rtp random world_the_end").get(0));
        for (String world : List.of("world", "world_nether", "world_the_end")) edit("world.yml", "worlds." + world + ".enabled", false);
        // With every world disabled in world.yml, nothing is left to pick and the command answers
        // with a single line.
        assertEquals(List.of("[Steve] No enabled configured worlds are loaded."), run("/rtp random"));
    }

    /**
     * The location arguments are world, x, z and radius, so the landing must fall in a circle of
     * radius 100 around (3000, -3000). The check allows 101.
     */
    @Test void locationLandsWithinTheRadius() {
        int[] at = teleport(run("/rtp location world 3000 -3000 100", "wait 7"));
        assertTrue(Math.hypot(at[0] - 3000, at[2] + 3000) <= 101);
    }

    /**
     * /rtp reload (avenoxrtp.reload) and /rtp admin reload (avenoxrtp.admin) must both reread
     * messages.yml from disk without a restart. The pending teleport is cancelled between them so
     * the second request is not refused as already pending.
     */
    @Test void reloadReadsEditedFiles() throws Exception {
        Path messages = dir.resolve("plugins/TorlanoRTP/messages.yml");
        Files.writeString(messages, Files.readString(messages).replace("Searching for a safe spot in", "Looking around"));
        assertEquals(List.of("[Steve] TorlanoRTP configuration reloaded."), run("perm avenoxrtp.reload true", "/rtp reload"));
        assertEquals("[Steve] Looking around world...", run("/rtp world world").get(0));
        run("/rtp cancel");
        Files.writeString(messages, Files.readString(messages).replace("Looking around", "Scouting"));
        assertEquals(List.of("[Steve] TorlanoRTP configuration reloaded."), run("perm avenoxrtp.admin true", "/rtp admin reload"));
        assertEquals("[Steve] Scouting world...", run("/rtp world world").get(0));
    }

    /**
     * The first request succeeds in world. Then max-y 10 for the nether makes the next search end
     * with the no-safe-location message. status and admin stats report the same success and
     * failure counts, and stats also counts both requests.
     */
    @Test void infoAndAdminStatsCountSuccessesAndFailures() throws Exception {
        run("/rtp world world", "wait 7");
        edit("world.yml", "worlds.world_nether.max-y", 10);
        assertTrue(run("/rtp world world_nether", "wait 10").contains("[Steve] No safe location was found. Try again."));
        assertEquals(List.of("[Steve] TorlanoRTP active=0 successful=1 failed=1"), run("perm avenoxrtp.info true", "/rtp status"));
        assertEquals(List.of("[Steve] Requests=2 Success=1 Failed=1 Active=0"), run("perm avenoxrtp.admin true", "/rtp admin stats"));
        assertEquals(List.of("[Steve] Usage: /rtp admin reload|stats"), run("/rtp admin"));
    }

    /**
     * Completion is filtered by the typed prefix ("r" gives random and reload). It lists the
     * loaded worlds after location, and the two admin sub-commands after admin.
     */
    @Test void tabCompletesSubCommandsWorldsAndAdmin() {
        assertEquals(List.of("[tab] random, reload"), run("tab /rtp r"));
        assertEquals(List.of("[tab] world, world_nether, world_the_end"), run("tab /rtp location "));
        assertEquals(List.of("[tab] reload, stats"), run("tab /rtp admin "));
    }

    /**
     * The cooldown from a success is written to cooldowns.yml, a different file from the
     * cooldown.yml settings, keyed by world. It is read back after restart, so the request is
     * still refused.
     */
    @Test void cooldownSurvivesARestart() throws Exception {
        run("/rtp world world", "wait 7");
        restart();
        assertTrue(Files.readString(dir.resolve("plugins/TorlanoRTP/cooldowns.yml")).contains("world:"));
        assertTrue(run("/rtp world world").get(0).startsWith("[Steve] You must wait "));
    }

    @Test void placeholdersAnswerAndFillMessages() throws Exception {
        // With no request pending, the placeholders give IDLE, the player's world, a 0s cooldown
        // and available true.
        assertEquals(List.of("[papi] IDLE world 0s true"), run("papi %avenoxrtp_status% %avenoxrtp_world% %avenoxrtp_cooldown_formatted% %avenoxrtp_available%"));
        edit("messages.yml", "teleport-started", "&a%avenoxrtp_players% here, %avenoxrtp_border% border");
        // Placeholders also work inside messages, and the "&a" colour code does not appear in the
        // printed line. %avenoxrtp_players% counts the one player in world, and %avenoxrtp_border%
        // prints the border as shown.
        assertEquals("[Steve] 1 here, 60.0m by 60.0m border", run("/rtp world world").get(0));
        run("wait 5");
        // After "wait 5" the request is still SEARCHING with a queue of 1. An unknown placeholder
        // is left exactly as typed.
        assertEquals(List.of("[papi] SEARCHING 1 %avenoxrtp_unknown%"), run("papi %avenoxrtp_status% %avenoxrtp_queue% %avenoxrtp_unknown%"));
    }

    /**
     * The cost is 100. A balance of 150 pays and leaves 50. A balance of 20 can't pay, gets no
     * teleport and keeps its 20. The economy bypass teleports without charging. Each request
     * targets a different world, so the per-world cooldown from the success before it does not
     * refuse it.
     */
    @Test void economyWithdrawsTheCostOnlyFromThoseWhoCanPay() throws Exception {
        edit("config.yml", "economy.enabled", true);
        edit("config.yml", "economy.default-cost", 100);
        restart();
        teleport(run("balance 150", "/rtp world world", "wait 7"));
        assertEquals(50, server.bank().balance(server.steve()));
        assertFalse(run("balance 20", "/rtp world world_nether", "wait 7").stream().anyMatch(l -> l.startsWith("[Steve teleport]")));
        assertEquals(20, server.bank().balance(server.steve()));
        teleport(run("perm avenoxrtp.bypass.economy true", "/rtp world world_the_end", "wait 7"));
        assertEquals(20, server.bank().balance(server.steve()));
    }

    /**
     * Region "east" is placed in world with corners 0 -2000 and 2000 2000, and is listed under
     * worldguard.regions. So all ten landings in the radius-1000 circle around the origin must
     * have negative x. The delay and cooldown bypasses let the ten requests run back to back with
     * "wait 4" each.
     */
    @Test void worldGuardRegionsAreAvoided() throws Exception {
        edit("config.yml", "worldguard.regions", List.of("east"));
        run("region east world 0 -2000 2000 2000", "perm avenoxrtp.bypass.delay true", "perm avenoxrtp.bypass.cooldown true");
        for (int i = 0; i < 10; i++) assertTrue(teleport(run("/rtp location world 0 0 1000", "wait 4"))[0] < 0);
    }

    /**
     * A second server, built with its second argument true, must report Folia on enable and still
     * complete a teleport. teleport() fails the test if no teleport line appears in its output.
     */
    @Test void enablesAndTeleportsOnFolia() throws Exception {
        StandInServer folia = new StandInServer(dir.resolve("folia").toFile(), true, false);
        assertTrue(folia.server().getOutput().contains("[TorlanoRTP] INFO: TorlanoRTP enabled on Folia"));
        folia.run("/rtp world world");
        folia.run("wait 7");
        teleport(folia.server().getOutput());
    }

    /**
     * A listener registered under the Vault plug-in must hear exactly one request event and then
     * one teleport event for a single completed teleport, in that order.
     */
    @Test void otherPluginsHearRequestsAndTeleports() {
        List<String> heard = new ArrayList<>();
        server.server().getPluginManager().registerEvents(new Listener() {
            @EventHandler public void request(RtpEvents.RtpRequestEvent e) { heard.add("request " + e.player.getName()); }
            @EventHandler public void teleport(RtpEvents.RtpTeleportEvent e) { heard.add("teleport " + e.player.getName()); }
        }, server.server().getPluginManager().getPlugin("Vault"));
        run("/rtp world world", "wait 7");
        assertEquals(List.of("request Steve", "teleport Steve"), heard);
    }

    @Test void consoleIsRefused() {
        // From the console, /rtp is refused with a message instead of being run.
        assertEquals(List.of("[console] This command can only be used by a player."), run("console /rtp"));
    }
}
