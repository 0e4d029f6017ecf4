// Stand-in for Paper's API: a simple command with suggestions and a permission.
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.List;

public interface BasicCommand {
    void execute(CommandSourceStack source, String[] args);
    default Collection<String> suggest(CommandSourceStack source, String[] args) { return List.of(); }
    default String permission() { return null; }
}
