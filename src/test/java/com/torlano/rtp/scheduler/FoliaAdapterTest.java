/*
 * Runs the adapter's three scheduling calls on a server started in Folia mode.
 */
package com.torlano.rtp.scheduler;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FoliaAdapterTest {
    @Test void asyncLaterAndRegionRunOnFoliasSchedulers(@TempDir Path dir) throws Exception {
        StandInServer folia = new StandInServer(dir.toFile(), true, false);
        FoliaAdapter adapter = new FoliaAdapter(folia.plugin());
        List<String> ran = new ArrayList<>();
        adapter.later(30, () -> ran.add("later"));
        adapter.async(() -> ran.add("async"));
        adapter.region(folia.steve().getLocation(), () -> ran.add("region"));
        folia.run("wait 1");
        // The async and region tasks have run after the first "wait 1", async ahead of region. The
        // task given to later with 30 runs only after the second wait, even though it was
        // scheduled first.
        assertEquals(List.of("async", "region"), ran);
        folia.run("wait 1");
        assertEquals(List.of("async", "region", "later"), ran);
    }
}
