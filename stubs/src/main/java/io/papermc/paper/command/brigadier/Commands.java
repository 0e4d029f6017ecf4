// Stand-in for Paper's API: the command registrar, holding each command under its label and aliases.
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Commands {
    private final Map<String, BasicCommand> commands = new HashMap<>();
    public void register(String label, String description, Collection<String> aliases, BasicCommand command) {
        commands.put(label.toLowerCase(Locale.ROOT), command);
        aliases.forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), command));
    }
    public BasicCommand get(String label) { return commands.get(label.toLowerCase(Locale.ROOT)); }
}
