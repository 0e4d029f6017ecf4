// Stand-in for Paper's API: a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {}
