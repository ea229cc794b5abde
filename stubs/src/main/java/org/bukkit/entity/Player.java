/* Stand-in for the Paper server API: a player, with offline-mode UUID, granted permissions, kept data and one open view. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.persistence.PersistentDataContainer;

public class Player implements HumanEntity {
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = new HashSet<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    /** Stand-in: every message the player was sent. */
    public final List<String> messages = new ArrayList<>();
    private boolean online;
    private InventoryView view;

    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    /**
     * Only permissions added here count, unlike Paper, where operators and plugin.yml defaults
     * also grant them.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public void addPermission(String permission) { permissions.add(permission); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + message.replaceAll("\u00a7.", ""));
    }

    /**
     * Null when no view is open, unlike Paper, which then returns the player's own inventory view.
     */
    public InventoryView getOpenInventory() { return view; }

    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = () -> inventory;
        return view;
    }

    public void closeInventory() {
        if (view != null) {
            Inventory closed = view.getTopInventory();
            view = null;
            Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }
}
