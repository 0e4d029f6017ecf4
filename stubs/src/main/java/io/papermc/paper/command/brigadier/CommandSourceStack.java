// Stand-in for Paper's API: the source of a command.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public interface CommandSourceStack { CommandSender getSender(); }
