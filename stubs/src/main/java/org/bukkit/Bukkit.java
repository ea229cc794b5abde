/* Stand-in for the Paper server API: the server's static front, holding the stand-in's own state. */
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final PluginManager pluginManager = new PluginManager();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    /** Stand-in: every player the server has seen, by name; their data lasts until the host is made anew. */
    public static final Map<String, Player> players = new LinkedHashMap<>();
    public static final World world = new World();
    public static File pluginsFolder = new File("plugins");

    private Bukkit() {}

    /**
     * This server offers only a plugin manager, unlike Paper's Server, which has many more
     * methods.
     */
    public static Server getServer() { return () -> pluginManager; }
    public static BukkitScheduler getScheduler() { return scheduler; }
    public static boolean isPrimaryThread() { return scheduler.isMainThread(); }

    public static Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public static Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size % 9 != 0 || size < 9 || size > 54) throw new IllegalArgumentException("Chest inventory size must be 9 to 54, a multiple of 9: " + size);
        return new Inventory(owner, size, title);
    }
}
