package me.rrs.endervault;

import org.bukkit.entity.Player;

public class PermissionHandler {

    /**
     * The highest node from 50 down wins; rows.4 and rows.9 give 9.
     */
    public static int getEnderChestRows(Player player) {
        for (int i = 50; i >= 1; i--) {
            if (player.hasPermission("endervault.rows." + i)) {
                return i;
            }
        }
        // Default to 3 rows if no valid permission node is found
        return 3;
    }

    public static boolean canViewOthers(Player player) {
        return player.hasPermission("endervault.view.others");
    }
}
