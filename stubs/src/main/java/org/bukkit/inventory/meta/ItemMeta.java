/* Stand-in for the Paper server API: an item's display name and data. */
package org.bukkit.inventory.meta;

import java.io.Serializable;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class here, though Bukkit's ItemMeta is an interface.
 */
public class ItemMeta implements Serializable {
    private String displayName;
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.data = data.clone();
        return copy;
    }
}
