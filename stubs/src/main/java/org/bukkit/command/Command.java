// Stand-in for Paper's API: a command, which the plug-in receives as null.
package org.bukkit.command;

public class Command {}
