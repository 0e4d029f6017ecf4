// Stand-in for Paper's API: a task handed to the Folia schedulers' consumers.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {}
