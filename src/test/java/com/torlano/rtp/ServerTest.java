/*
 * Base class for the plug-in tests. Before each test it stops any running server and boots a new
 * one over the JUnit temp folder. run feeds script lines to it and returns only the output they
 * produced. edit changes one YAML key on disk and then reloads the plug-in's configs, so the
 * change applies without a restart.
 */
package com.torlano.rtp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.fail;

public abstract class ServerTest {
    @TempDir protected Path dir;
    protected StandInServer server;

    @BeforeEach protected void restart() throws Exception {
        if (server != null) server.stop();
        server = new StandInServer(dir.toFile(), false, false);
    }
    protected List<String> run(String... lines) {
        List<String> out = server.server().getOutput();
        int from = out.size();
        for (String line : lines) server.run(line);
        // Only output from index "from" onward is returned, copied so that lines logged later
        // don't show up through the sub-list view.
        return List.copyOf(out.subList(from, out.size()));
    }
    protected void edit(String file, String path, Object value) throws IOException {
        File f = dir.resolve("plugins/TorlanoRTP/" + file).toFile();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(f);
        yaml.set(path, value);
        yaml.save(f);
        ((TorlanoRTP) server.plugin()).configs().reload();
    }
    protected static int[] teleport(List<String> out) {
        String line = out.stream().filter(l -> l.startsWith("[Steve teleport] ")).findFirst().orElseGet(() -> fail("no teleport in " + out));
        // Uses the first teleport line. Split on spaces, indices 3 to 5 are x, y and z: "[Steve
        // teleport] world 10 65 -4 on GRASS_BLOCK" gives [10, 65, -4].
        return Arrays.stream(line.split(" "), 3, 6).mapToInt(Integer::parseInt).toArray();
    }
    /**
     * Reads a private field declared on the target's own class; getDeclaredField does not look in
     * superclasses.
     */
    protected static Object field(Object target, String name) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
