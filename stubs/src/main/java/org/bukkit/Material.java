// Stand-in for Paper's API: the materials that the plug-in and its files name.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, BEDROCK, GRASS_BLOCK, NETHERRACK, END_STONE, WATER, LAVA, FIRE, SOUL_FIRE, MAGMA_BLOCK, CACTUS,
    SWEET_BERRY_BUSH, POWDER_SNOW, CAMPFIRE, SOUL_CAMPFIRE, WITHER_ROSE, POINTED_DRIPSTONE, END_PORTAL, END_GATEWAY, NETHER_PORTAL, GRAY_STAINED_GLASS_PANE, PAPER;

    public boolean isSolid() {
        return switch (this) {
            case AIR, CAVE_AIR, VOID_AIR, WATER, LAVA, FIRE, SOUL_FIRE, SWEET_BERRY_BUSH, WITHER_ROSE, END_PORTAL, END_GATEWAY, NETHER_PORTAL, PAPER -> false;
            default -> true;
        };
    }
}
