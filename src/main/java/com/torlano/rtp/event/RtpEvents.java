/*
 * Defines two Bukkit events, each carrying the player involved in a random-teleport request or
 * teleport. Each event class keeps its own static HandlerList.
 */
package com.torlano.rtp.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class RtpEvents {
    public static class RtpRequestEvent extends Event {
        private static final HandlerList HANDLERS = new HandlerList();
        public final Player player;
        public RtpRequestEvent(Player player) { this.player = player; }
        @Override public HandlerList getHandlers() { return HANDLERS; }
        /**
         * Bukkit looks up this static method by name when registering listeners for the event.
         */
        public static HandlerList getHandlerList() { return HANDLERS; }
    }

    public static class RtpTeleportEvent extends Event {
        private static final HandlerList HANDLERS = new HandlerList();
        public final Player player;
        public RtpTeleportEvent(Player player) { this.player = player; }
        @Override public HandlerList getHandlers() { return HANDLERS; }
        public static HandlerList getHandlerList() { return HANDLERS; }
    }
}
