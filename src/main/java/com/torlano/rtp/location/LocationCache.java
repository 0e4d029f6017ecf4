/*
 * Keeps ready-made locations in per-key FIFO queues with expiry times: add appends and trims the
 * oldest beyond max, and poll returns the oldest entry that is still fresh.
 */
package com.torlano.rtp.location;

import com.torlano.rtp.TorlanoRTP;

import java.util.Collection;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.bukkit.Location;

public final class LocationCache {
    private final TorlanoRTP plugin;
    private final Map<String, Deque<Entry>> cache = new ConcurrentHashMap<>();

    record Entry(Location location, long expires) {}

    public LocationCache(TorlanoRTP plugin) {
        this.plugin = plugin;
    }

    public void add(String key, Location l, int max, long expirySeconds) {
        Deque<Entry> q = cache.computeIfAbsent(key, k -> new ConcurrentLinkedDeque<>());
        // Expiry is absolute epoch milliseconds: 30 seconds added at time t gives t+30000.
        // Trimming then drops from the front, so a max of 0 or less empties the queue.
        q.addLast(new Entry(l.clone(), System.currentTimeMillis() + (expirySeconds * 1000L)));
        while (q.size() > max) q.pollFirst();
    }

    public Location poll(String key) {
        Deque<Entry> q = cache.get(key);
        if (q == null) return null;
        // Stale entries are discarded as they are reached, so one poll may drop several before it
        // returns a location or null.
        while (!q.isEmpty()) {
            Entry e = q.pollFirst();
            if (e.expires() > System.currentTimeMillis()) return e.location();
        }
        return null;
    }

    /**
     * Includes expired entries, which leave only when polled or trimmed.
     */
    public int size() {
        return cache.values().stream().mapToInt(Collection::size).sum();
    }

    public void clear() {
        cache.clear();
    }
}
