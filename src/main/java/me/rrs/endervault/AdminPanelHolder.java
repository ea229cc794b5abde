/*
 * Tags an inventory as the admin panel and carries its current page and page count; getInventory
 * returns null, so the holder only holds this state.
 */
package me.rrs.endervault;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class AdminPanelHolder implements InventoryHolder {

    private final int page;
    private final int maxPages;

    public AdminPanelHolder(int page, int maxPages) {
        this.page = page;
        this.maxPages = maxPages;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }

    public int getPage() { return page; }
    public int getMaxPages() { return maxPages; }
}
