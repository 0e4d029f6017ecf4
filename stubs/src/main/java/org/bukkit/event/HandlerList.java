// Stand-in for Paper's API: the handler list that each event declares.
package org.bukkit.event;

public class HandlerList {}
