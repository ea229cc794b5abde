/*
 * Passes player, block, inventory and world-save events to EnderChestManager, which loads, saves
 * and opens the vaults. A join loads a player's vault and a quit unloads it, a world save stores
 * every online vault asynchronously, and a closing vault view is saved under its holder's UUID and
 * name. Clicks are handled according to the holder of the top inventory: the admin panel's list of
 * stored players, or a vault page whose bottom row holds the page and sort controls.
 */
package me.rrs.endervault;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldSaveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Joins the server's events to EnderChestManager. Vault pages are saved when their view closes,
 * which the server also does when another view replaces it.
 */
public class EventListener implements Listener {

    private final EnderVault plugin;
    private final EnderChestManager manager;

    public EventListener(EnderVault plugin, EnderChestManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        manager.loadPlayer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        manager.unloadPlayer(event.getPlayer());
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Paper fires one event per hand; only the main hand opens the vault.
        Block block = event.getClickedBlock();
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND
                || block == null || block.getType() != Material.ENDER_CHEST) {
            return;
        }
        // Cancelling keeps the vanilla ender chest from opening. The block's location is passed on
        // so its lid opens with the view and closes in onClose.
        event.setCancelled(true);
        manager.openEnderChest(event.getPlayer(), event.getPlayer(), block.getLocation());
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Only vault pages carry an EnderChestHolder, so admin panels and other inventories are
        // skipped.
        if (event.getInventory().getHolder() instanceof EnderChestHolder holder) {
            manager.saveEnderChest(holder.getPlayerUUID(), holder.getUsername(), event.getInventory());
            // Views opened by command have no chest location, so there is no lid to close.
            if (holder.getChestLocation() != null) {
                manager.playChestAction(holder.getChestLocation(), false);
            }
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getInventory();
        int slot = event.getRawSlot();
        // Raw slots below the top inventory's size belong to the top inventory. Clicks in the
        // player's own inventory, outside the window (negative slots) or by non-players pass
        // through untouched.
        if (!(event.getWhoClicked() instanceof Player player) || slot < 0 || slot >= top.getSize()) return;

        if (top.getHolder() instanceof AdminPanelHolder panel) {
            // Every panel click is cancelled, so heads and arrows never move.
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            // Slot 48 goes back and 50 forward, each only within 1 to maxPages, so 48 does nothing
            // on page 1.
            if (slot == 48 && panel.getPage() > 1) {
                manager.openAdminPanel(player, panel.getPage() - 1);
            } else if (slot == 50 && panel.getPage() < panel.getMaxPages()) {
                manager.openAdminPanel(player, panel.getPage() + 1);
            } else if (slot < 45 && clicked != null && clicked.getType() == Material.PLAYER_HEAD) {
                ItemMeta head = clicked.getItemMeta();
                String owner = head.getPersistentDataContainer().get(EnderVault.getEnderchestKey(), PersistentDataType.STRING);
                manager.openEnderChest(player, UUID.fromString(owner), head.getDisplayName(), null);
            }
            return;
        }

        // The last row holds the controls. In a 36-slot page they are slots 27 to 35, so slot 31
        // is control 4.
        int controlRowStart = top.getSize() - 9;
        // With multi-page disabled nothing is cancelled, and the last row is ordinary storage.
        if (!(top.getHolder() instanceof EnderChestHolder holder) || slot < controlRowStart
                || !plugin.getConfig().getBoolean("multi-page.enabled", true)) {
            return;
        }
        // Every control-row click is cancelled, including clicks on filler panes, so nothing can
        // be placed in that row.
        event.setCancelled(true);
        int control = slot - controlRowStart;
        // Control 3 is the previous page and 5 the next. The chest location is carried over, so
        // the lid stays tied to the new view.
        if (control == 3 && holder.getPage() > 1) {
            manager.openEnderChest(player, holder.getPlayerUUID(), holder.getUsername(), holder.getChestLocation(), holder.getPage() - 1);
        } else if (control == 5 && holder.getPage() < holder.getMaxPages()) {
            manager.openEnderChest(player, holder.getPlayerUUID(), holder.getUsername(), holder.getChestLocation(), holder.getPage() + 1);
        } else if (control == 4) {
            // The open page goes into the vault first, so the sort sees what was placed since it opened.
            manager.saveEnderChest(holder.getPlayerUUID(), holder.getUsername(), top);
            manager.sortEnderChest(player, holder);
        }
    }

    @EventHandler
    public void onWorldSave(WorldSaveEvent event) {
        manager.saveAllOnlineAsync();
    }
}
