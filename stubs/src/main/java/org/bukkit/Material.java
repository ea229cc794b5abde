/* Stand-in for the Paper server API: the materials the plug-in and its tries use. */
package org.bukkit;

public enum Material {
    AIR, APPLE, ARROW, BLACK_STAINED_GLASS_PANE, COBBLESTONE, DIAMOND, DIRT, ENDER_CHEST, GOLD_INGOT, HOPPER, IRON_INGOT, PLAYER_HEAD, STONE;

    public boolean isAir() { return this == AIR; }

    public static Material getMaterial(String name) {
        for (Material m : values()) if (m.name().equals(name)) return m;
        return null;
    }
}
