/*
 * Wraps an optional economy provider that is found through the server's services manager and is
 * only ever called by reflection. A cost of zero or less always succeeds, and any positive cost
 * fails when there is no provider. Any exception thrown during a reflective call also counts as
 * failure.
 */
package com.torlano.rtp.economy;

import com.torlano.rtp.TorlanoRTP;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class EconomyHook {
    private final TorlanoRTP plugin;
    /**
     * Stays null when economy is disabled in config, the Economy class is absent, or no provider
     * is registered.
     */
    private Object provider;

    public EconomyHook(TorlanoRTP plugin) { this.plugin = plugin; setup(); }

    // Vault is looked up reflectively so the plugin runs without it on the classpath
    private void setup() {
        if (!plugin.getConfig().getBoolean("economy.enabled", false)) return;
        try {
            Object rsp = plugin.getServer().getServicesManager().getRegistration(Class.forName("net.milkbowl.vault.economy.Economy"));
            // The registration's getProvider returns the implementation whose methods are invoked
            // below.
            if (rsp != null) provider = rsp.getClass().getMethod("getProvider").invoke(rsp);
        } catch (Throwable ignored) { }
    }

    public boolean canAfford(Player p, double cost) {
        if (cost <= 0D) return true;
        if (provider == null) return false;
        // The Player is passed where has expects an OfflinePlayer.
        try { return (boolean) provider.getClass().getMethod("has", OfflinePlayer.class, double.class).invoke(provider, p, cost); }
        catch (Exception e) { return false; }
    }

    public boolean charge(Player p, double cost) {
        if (cost <= 0D) return true;
        if (provider == null) return false;
        try {
            Object r = provider.getClass().getMethod("withdrawPlayer", OfflinePlayer.class, double.class).invoke(provider, p, cost);
            // withdrawPlayer returns a response object, and the result comes from its
            // transactionSuccess flag, so a refused withdrawal returns false.
            return (boolean) r.getClass().getMethod("transactionSuccess").invoke(r);
        } catch (Exception e) { return false; }
    }
}
