// Stand-in for Paper's API: a plug-in's lifecycle handlers, run when the server fires their event.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class LifecycleEventManager {
    private final List<Map.Entry<LifecycleEventType<?>, Consumer<Object>>> handlers = new ArrayList<>();
    @SuppressWarnings("unchecked")
    public <E> void registerEventHandler(LifecycleEventType<E> type, Consumer<? super E> handler) { handlers.add(Map.entry(type, event -> handler.accept((E) event))); }
    /**
     * fire runs every handler registered for the identical type object, in registration order.
     * Real Paper has no public fire method, since the server fires lifecycle events itself, and
     * its manager is an interface typed by owner.
     */
    public <E> void fire(LifecycleEventType<E> type, E event) { handlers.stream().filter(h -> h.getKey() == type).forEach(h -> h.getValue().accept(event)); }
}
