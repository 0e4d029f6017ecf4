// Stand-in for Paper's API: an entity of a world.
package org.bukkit.entity;

public interface Entity {}
