// Stand-in for Paper's API: an item's name, lore, enchantments and flags.
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta {
    private final Set<Enchantment> enchants = EnumSet.noneOf(Enchantment.class); private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Component displayName; private List<Component> lore;
    public Component displayName() { return displayName; }
    public void displayName(Component name) { this.displayName = name; }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lore) { this.lore = lore; }
    /**
     * Drops the level and the restriction flag and keeps only which enchantments were added.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) { return enchants.add(enchantment); }
    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }
}
