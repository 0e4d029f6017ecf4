// Stand-in for Paper's API: a player moves from one point to another, unless the event is cancelled.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerMoveEvent extends Event {
    private final Player player; private final Location from, to; private boolean cancelled;
    public PlayerMoveEvent(Player player, Location from, Location to) { this.player = player; this.from = from; this.to = to; }
    public Player getPlayer() { return player; }
    public Location getFrom() { return from; }
    public Location getTo() { return to; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
