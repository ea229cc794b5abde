/* Stand-in for the Paper server API: a block; an ender chest's state is Lidded and keeps its lid. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {
    private final Location location;
    private Material type = Material.AIR;
    private boolean lidOpen;

    public Block(Location location) { this.location = location; }

    public Location getLocation() { return location; }
    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }

    public BlockState getState() {
        return type == Material.ENDER_CHEST ? new ChestState() : new BlockState() {};
    }

    private class ChestState implements BlockState, Lidded {
        public void open() { lidOpen = true; System.out.println("[lid] open at " + location); }
        public void close() { lidOpen = false; System.out.println("[lid] closed at " + location); }
        public boolean isOpen() { return lidOpen; }
    }
}
