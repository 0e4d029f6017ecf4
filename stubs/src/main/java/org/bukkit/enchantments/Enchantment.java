// Stand-in for Paper's API: the enchantment that makes a GUI item glow.
package org.bukkit.enchantments;

public enum Enchantment { UNBREAKING }
