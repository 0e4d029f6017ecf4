// Stand-in for Paper's API: a kind of lifecycle event.
package io.papermc.paper.plugin.lifecycle.event.types;

public class LifecycleEventType<E> {}
