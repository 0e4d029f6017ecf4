// Stand-in for Paper's API: an event that the plug-in manager hands to listeners.
package org.bukkit.event;

public abstract class Event {
    /**
     * One list is shared by every event, unlike Bukkit, where each event class declares its own.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    public HandlerList getHandlers() { return HANDLERS; }
}
