/*
 * Tags an open ender chest view with whose chest it shows, by uuid and name, plus the chest
 * block's location, the current page, the page count and the number of rows to show. getInventory
 * returns null, so the holder only carries this state, and page is the only field that can change
 * after construction, through setPage.
 */
package me.rrs.endervault;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class EnderChestHolder implements InventoryHolder {

    private final UUID playerUUID;
    private final String username;
    private final Location chestLocation;
    private int page;
    private final int maxPages;
    private final int targetRows;

    public EnderChestHolder(UUID playerUUID, String username, Location chestLocation, int page, int maxPages, int targetRows) {
        this.playerUUID = playerUUID;
        this.username = username;
        this.chestLocation = chestLocation;
        this.page = page;
        this.maxPages = maxPages;
        this.targetRows = targetRows;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public String getUsername() {
        return username;
    }

    public Location getChestLocation() {
        return chestLocation;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getMaxPages() {
        return maxPages;
    }

    public int getTargetRows() {
        return targetRows;
    }
}
