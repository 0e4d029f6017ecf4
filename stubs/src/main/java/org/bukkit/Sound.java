// Stand-in for Paper's API: the sounds that effects.yml names.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_HAT, BLOCK_NOTE_BLOCK_BASS, ENTITY_ENDERMAN_TELEPORT, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK }
