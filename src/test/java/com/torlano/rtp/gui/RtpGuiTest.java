/*
 * Checks the menu's fall-backs. A button pointing at a world that isn't loaded closes the menu and
 * reports the unknown world. With the menu disabled, /rtp gui starts a teleport in the player's
 * current world instead.
 */
package com.torlano.rtp.gui;

import com.torlano.rtp.ServerTest;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RtpGuiTest extends ServerTest {
    @Test void aButtonForAnUnloadedWorldOrADisabledGuiDoNotOpenTheMenu() throws Exception {
        edit("gui.yml", "world-buttons.end.world", "world_moon");
        run("/rtp gui");
        assertTrue(run("click 15").containsAll(List.of("[Steve gui] closed", "[Steve sound] UI_BUTTON_CLICK", "[Steve] Unknown world: world_moon")));
        edit("gui.yml", "enabled", false);
        assertEquals("[Steve] Searching for a safe spot in world...", run("/rtp gui").get(0));
    }
}
