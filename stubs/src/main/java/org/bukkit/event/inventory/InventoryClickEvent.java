// Stand-in for Paper's API: a click on a raw slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot) { super(view, who); this.rawSlot = rawSlot; }
    public int getRawSlot() { return rawSlot; }
}
