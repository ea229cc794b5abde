/*
 * Holds each online player's vault contents and row count in two concurrent maps keyed by UUID.
 * These are filled from the database when a player loads and written back on unload or on a bulk
 * save. Opening a vault uses the cache when present; otherwise it loads asynchronously and builds
 * the inventory on the main thread. The inventory is paged, and its holder records the owner,
 * page, page count and rows. saveEnderChest and sortEnderChest read that holder back to map a
 * page's slots onto the owner's full item array at the page's offset.
 */
package me.rrs.endervault;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Lidded;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class EnderChestManager {

    private final EnderVault plugin;
    /**
     * Taken from the plugin at construction, so the plugin must create its DatabaseManager before
     * this manager, as EnderVault.onEnable does.
     */
    private final DatabaseManager dbManager;
    
    // Thread-safe cache to hold online players' ender chest contents
    private final Map<UUID, ItemStack[]> cache = new ConcurrentHashMap<>();
    /**
     * Row count for each cached owner, used when saving and when reopening from the cache;
     * unloadPlayer removes it together with the matching cache entry.
     */
    private final Map<UUID, Integer> rowsCache = new ConcurrentHashMap<>();

    public EnderChestManager(EnderVault plugin) {
        this.plugin = plugin;
        this.dbManager = plugin.getDbManager();
    }

    // --- Data Management & Caching ---

    public void loadPlayer(Player player) {
        // The cache is filled only when the load completes, so opens before then take the database
        // path. Like the open path, this callback runs on the main thread; it keeps what such an open
        // cached, and caches nothing for a player who has quit meanwhile.
        dbManager.loadEnderChestByUUIDOrNameAsync(player.getUniqueId(), player.getName())
                .thenAccept(data -> Bukkit.getScheduler().runTask(plugin, () -> {
                    if (!player.isOnline()) return;
                    cache.putIfAbsent(player.getUniqueId(), data.getContents());
                    rowsCache.putIfAbsent(player.getUniqueId(), PermissionHandler.getEnderChestRows(player));
                }));
    }

    /**
     * Both entries are removed before saving, so any later open of this player goes to the
     * database. A missing row count is saved as 3 rows.
     */
    public void unloadPlayer(Player player) {
        ItemStack[] items = cache.remove(player.getUniqueId());
        Integer rows = rowsCache.remove(player.getUniqueId());
        // If the join-time load never finished, nothing was cached and nothing is written, leaving
        // the stored copy unchanged.
        if (items != null) {
            dbManager.saveEnderChestAsync(player.getUniqueId(), player.getName(), rows != null ? rows : 3, items);
        }
    }

    /**
     * Only online players are visited, so cached entries of anyone no longer online are not
     * written here.
     */
    public void saveAllOnline() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            ItemStack[] items = cache.get(p.getUniqueId());
            if (items != null) {
                // The default argument is evaluated before the lookup, so permissions are checked
                // for every player even when a row count is cached.
                int rows = rowsCache.getOrDefault(p.getUniqueId(), PermissionHandler.getEnderChestRows(p));
                // Synchronous save, used on plugin disable
                dbManager.saveEnderChestSync(p.getUniqueId(), p.getName(), rows, items);
            }
        }
    }

    /**
     * Same walk as saveAllOnline, but each write is handed to the asynchronous path, so this
     * returns before the saves complete.
     */
    public void saveAllOnlineAsync() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            ItemStack[] items = cache.get(p.getUniqueId());
            if (items != null) {
                int rows = rowsCache.getOrDefault(p.getUniqueId(), PermissionHandler.getEnderChestRows(p));
                dbManager.saveEnderChestAsync(p.getUniqueId(), p.getName(), rows, items);
            }
        }
    }

    // --- Inventory Operations ---

    public void openEnderChest(Player opener, Player target, Location chestLocation) {
        // Enforce internal row limits based on target
        openEnderChest(opener, target.getUniqueId(), target.getName(), PermissionHandler.getEnderChestRows(target), chestLocation, 1);
    }

    public void openEnderChest(Player opener, UUID targetUUID, String targetName, Location chestLocation) {
        openEnderChest(opener, targetUUID, targetName, chestLocation, 1);
    }

    /**
     * Looks up the live player by UUID, or by exact name when the UUID is null, to read their
     * permission rows. -1 marks a target not found online, so the stored row count is used later.
     */
    public void openEnderChest(Player opener, UUID targetUUID, String targetName, Location chestLocation, int page) {
        Player targetPlayer = targetUUID != null ? Bukkit.getPlayer(targetUUID) : Bukkit.getPlayerExact(targetName);
        openEnderChest(opener, targetUUID, targetName, targetPlayer != null ? PermissionHandler.getEnderChestRows(targetPlayer) : -1, chestLocation, page);
    }

    /**
     * With a cached owner the inventory opens at once, taking rows from rowsCache and falling back
     * to knownRows. Otherwise the vault is loaded and the rest runs on the main thread.
     */
    private void openEnderChest(Player opener, UUID targetUUID, String targetName, int knownRows, Location chestLocation, int page) {
        if (targetUUID != null && cache.containsKey(targetUUID)) {
            ItemStack[] contents = cache.get(targetUUID);
            int rows = rowsCache.getOrDefault(targetUUID, knownRows);
            openInventoryFromData(opener, targetUUID, targetName, rows, contents, chestLocation, page);
        } else {
            dbManager.loadEnderChestByUUIDOrNameAsync(targetUUID, targetName).thenAccept(data -> {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // The stored UUID is preferred over the one passed in, which lets a name-only
                    // lookup with a null targetUUID still resolve the owner.
                    UUID actualUUID = data.getUuid() != null ? data.getUuid() : targetUUID;
                    if (actualUUID == null) {
                        opener.sendMessage("Cannot find UUID for player " + targetName + " in the database.");
                        return;
                    }

                    Player targetPlayer = Bukkit.getPlayer(actualUUID);
                    // An online owner's loaded contents and permission rows are cached, so later
                    // saves and sorts of this vault take the cached path.
                    if (targetPlayer != null && targetPlayer.isOnline()) {
                        // Add them to the cache for persistence while they are online
                        cache.put(actualUUID, data.getContents());
                        int rows = PermissionHandler.getEnderChestRows(targetPlayer);
                        rowsCache.put(actualUUID, rows);
                        openInventoryFromData(opener, actualUUID, targetName, rows, data.getContents(), chestLocation, page);
                    } else {
                        // Example: an owner offline at call time, stored with 9 rows, gets
                        // knownRows -1 and therefore opens with 9 rows.
                        int targetRows = knownRows != -1 ? knownRows : data.getRows();
                        openInventoryFromData(opener, actualUUID, targetName, targetRows, data.getContents(), chestLocation, page);
                    }
                });
            });
        }
    }

    /**
     * Rows of 0 or less become 3. Example: 12 rows with 5 per page gives 3 pages; pages 1 and 2 are
     * 54-slot inventories, and page 3 shows its 2 remaining rows (array indices 90 to 107) above the
     * control row. Slots past the array's end stay empty.
     */
    private void openInventoryFromData(Player opener, UUID targetUUID, String targetName, int targetRows, ItemStack[] contents, Location chestLocation, int page) {
        if (targetRows <= 0) {
            targetRows = 3;
        }
        
        boolean multiPage = plugin.getConfig().getBoolean("multi-page.enabled", true);
        int rowsPerPage = plugin.getConfig().getInt("multi-page.rows-per-page", 5);
        // The cap keeps item rows plus the control row within a 6-row, 54-slot inventory: 5 rows
        // of items and 1 row of controls.
        if (rowsPerPage > 5) rowsPerPage = 5; // Reserve a row for controls
        
        int totalPages = 1;
        // Without multi-page, at most 6 rows are shown. For 12 rows that is 54 slots holding array
        // indices 0 to 53.
        int displayRows = Math.min(targetRows, 6);
        if (multiPage) {
            // Example: 7 rows at 5 per page gives ceil(1.4) = 2 pages.
            totalPages = (int) Math.ceil((double) targetRows / rowsPerPage);
            if (totalPages == 0) totalPages = 1;
        }
        
        // Out-of-range page numbers are clamped to the first or last page rather than rejected.
        if (page < 1) page = 1;
        if (page > totalPages) page = totalPages;
        // Item rows on this page: the last page holds only the rows the owner has left.
        int pageRows = multiPage ? Math.min(rowsPerPage, targetRows - (page - 1) * rowsPerPage) : displayRows;
        // Example: page 2 of a 7-row vault has pageRows = min(5, 7 - 5) = 2, so displayRows is 3
        // and the size is 27.
        if (multiPage) displayRows = pageRows + 1;

        // At least one row of 9 slots.
        int size = Math.max(9, displayRows * 9);

        String title = targetUUID.equals(opener.getUniqueId()) ? "Ender Chest" : targetName + "'s Ender Chest";
        if (multiPage && totalPages > 1) {
            title += " (Page " + page + "/" + totalPages + ")";
        }

        // saveEnderChest and sortEnderChest read page, totalPages and targetRows back from this
        // holder, so these values must describe what this page shows.
        Inventory inv = Bukkit.createInventory(new EnderChestHolder(targetUUID, targetName, chestLocation, page, totalPages, targetRows), size, Component.text(title));
        
        // In multi-page mode the offset uses the full rowsPerPage even when the last page is
        // short, so every page starts at a fixed index. In single-page mode the page is clamped to
        // 1, so the start index is 0.
        int itemsPerPage = multiPage ? (rowsPerPage * 9) : size;
        int startIndex = (page - 1) * itemsPerPage;
        
        // Only item rows are filled, and null entries leave their slot empty.
        for (int i = 0; i < pageRows * 9; i++) {
            int globalIndex = startIndex + i;
            if (globalIndex < contents.length && contents[globalIndex] != null) {
                inv.setItem(i, contents[globalIndex]);
            }
        }
        
        // Show navigation bar if multi-page is enabled and there's a navigation row
        if (multiPage && displayRows > pageRows) {
            // The control row follows the last item row. With 2 item rows it spans slots 18 to 26.
            int controlRowStart = pageRows * 9;
            
            // Fill background with configured pane
            String bgMatStr = plugin.getConfig().getString("multi-page.controls.background.material", "BLACK_STAINED_GLASS_PANE");
            // getMaterial returns null for an unknown name, so a bad background setting falls back
            // to a black pane instead of throwing as controlItem does.
            Material bgMat = Material.getMaterial(bgMatStr);
            if (bgMat == null) bgMat = Material.BLACK_STAINED_GLASS_PANE;
            
            ItemStack bgGlass = new ItemStack(bgMat);
            ItemMeta bgMeta = bgGlass.getItemMeta();
            if (bgMeta != null) {
                bgMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("multi-page.controls.background.name", " ")));
                bgGlass.setItemMeta(bgMeta);
            }
            // Fills the whole control row first; the buttons placed below overwrite their slots.
            for (int i = controlRowStart; i < size; i++) {
                inv.setItem(i, bgGlass);
            }

            // Prev Page (Position exactly under chest slot 3)
            if (page > 1) {
                // Offsets 3, 4 and 5 put previous, sort and next at the centre of the 9-slot row.
                inv.setItem(controlRowStart + 3, controlItem("prev-page", "ARROW", "&cPrevious Page"));
            }

            // Sort (Center of control row - Slot 4)
            inv.setItem(controlRowStart + 4, controlItem("sort", "HOPPER", "&eAuto Sort"));

            // Next Page (Position exactly under chest slot 5)
            if (page < totalPages) {
                inv.setItem(controlRowStart + 5, controlItem("next-page", "ARROW", "&aNext Page"));
            }
        }
        
        opener.openInventory(inv);
        
        // The lid animation plays only when a chest location was given.
        if (chestLocation != null) {
            playChestAction(chestLocation, true);
        }
    }

    /**
     * A control button from "multi-page.controls.<control>". Material.valueOf throws
     * IllegalArgumentException for a name that is not a Material constant.
     */
    private ItemStack controlItem(String control, String defaultMaterial, String defaultName) {
        ItemStack item = new ItemStack(Material.valueOf(plugin.getConfig().getString("multi-page.controls." + control + ".material", defaultMaterial)));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("multi-page.controls." + control + ".name", defaultName)));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Shows 45 saved players a page as heads named after them, each carrying its owner's UUID under
     * the plugin's key; previous and next sit under the same slots as a vault's controls.
     */
    public void openAdminPanel(Player admin, int page) {
        // thenCombine waits for both the total count and the page of players, then builds the
        // inventory on the main thread. The page number is used as given.
        dbManager.getTotalSavedPlayersAsync().thenCombine(dbManager.getSavedPlayersAsync(page, 45), (total, players) ->
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // Example: 100 saved players gives ceil(100 / 45.0) = 3 pages, and none gives
                    // 1 page.
                    int maxPages = Math.max(1, (int) Math.ceil(total / 45.0));
                    Inventory inv = Bukkit.createInventory(new AdminPanelHolder(page, maxPages), 54, Component.text("Saved Ender Chests (Page " + page + "/" + maxPages + ")"));
                    int slot = 0;
                    for (Map.Entry<UUID, String> entry : players.entrySet()) {
                        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                        ItemMeta meta = head.getItemMeta();
                        meta.setDisplayName(entry.getValue());
                        // The UUID string is stored on the head so the owner can be read back from
                        // the item itself.
                        meta.getPersistentDataContainer().set(EnderVault.getEnderchestKey(), PersistentDataType.STRING, entry.getKey().toString());
                        head.setItemMeta(meta);
                        inv.setItem(slot++, head);
                    }
                    // Slots 48 and 50 are in the bottom row, below the 45 head slots 0 to 44.
                    if (page > 1) inv.setItem(48, controlItem("prev-page", "ARROW", "&cPrevious Page"));
                    if (page < maxPages) inv.setItem(50, controlItem("next-page", "ARROW", "&aNext Page"));
                    admin.openInventory(inv);
                }));
    }

    @SuppressWarnings("deprecation")
    public void playChestAction(Location chestLocation, boolean open) {
        Block block = chestLocation.getBlock();
        // Nothing happens unless the block at that spot is still an ender chest.
        if (block.getType() != Material.ENDER_CHEST) {
            return;
        }
        
        try {
            BlockState state = block.getState();
            if (state instanceof Lidded) {
                if (open) {
                    ((Lidded) state).open();
                } else {
                    ((Lidded) state).close();
                }
            } else {
                // fallback to sound if not lidded
                Sound sound = open ? Sound.BLOCK_ENDER_CHEST_OPEN : Sound.BLOCK_ENDER_CHEST_CLOSE;
                // Volume 0.5 and pitch 1.0, the same values used in the catch branch.
                chestLocation.getWorld().playSound(chestLocation, sound, 0.5f, 1.0f);
            }
        } catch (Throwable t) {
            // Absolute fallback
            Sound sound = open ? Sound.BLOCK_ENDER_CHEST_OPEN : Sound.BLOCK_ENDER_CHEST_CLOSE;
            chestLocation.getWorld().playSound(chestLocation, sound, 0.5f, 1.0f);
        }
    }

    public void saveEnderChest(UUID ownerUUID, String ownerName, Inventory inv) {
        // Inventories with any other holder are ignored, since page and row data come from the
        // holder.
        if (!(inv.getHolder() instanceof EnderChestHolder)) return;
        EnderChestHolder holder = (EnderChestHolder) inv.getHolder();
        int page = holder.getPage();
        
        boolean multiPage = plugin.getConfig().getBoolean("multi-page.enabled", true);
        int rowsPerPage = plugin.getConfig().getInt("multi-page.rows-per-page", 5);
        if (rowsPerPage > 5) rowsPerPage = 5;
        
        // Matches the page span used by openInventoryFromData, so each slot maps back to the same
        // global index it was filled from.
        int itemsPerPage = multiPage ? (rowsPerPage * 9) : inv.getContents().length;
        int startIndex = (page - 1) * itemsPerPage;
        // The last page holds fewer item rows, so its control row is not copied either.
        int pageSlots = Math.min(itemsPerPage, holder.getTargetRows() * 9 - startIndex);
        
        ItemStack[] currentContents = inv.getContents();

        if (ownerUUID != null && cache.containsKey(ownerUUID)) {
            ItemStack[] fullContents = cache.get(ownerUUID);
            
            // Ensure array is large enough
            int requiredLength = startIndex + itemsPerPage;
            // Growth keeps the existing items and makes room for a full page even on a short last
            // page. For example, a 27-slot array saved from page 2 at 5 rows per page grows to 90.
            if (fullContents.length < requiredLength) {
                ItemStack[] newArr = new ItemStack[requiredLength];
                System.arraycopy(fullContents, 0, newArr, 0, fullContents.length);
                fullContents = newArr;
            }
            
            // Copy page contents into the full array
            for (int i = 0; i < pageSlots; i++) {
                if (i < currentContents.length) {
                    fullContents[startIndex + i] = currentContents[i];
                }
            }
            
            // The put is needed because growth may have replaced the cached array with a new one.
            cache.put(ownerUUID, fullContents);
            
            // The row count comes from the holder unless the owner is online, in which case
            // permissions are read again and recorded in rowsCache.
            int rows = holder.getTargetRows();
            Player activeTarget = Bukkit.getPlayer(ownerUUID);
            if (activeTarget != null && activeTarget.isOnline()) {
                rows = PermissionHandler.getEnderChestRows(activeTarget);
                rowsCache.put(ownerUUID, rows);
            }
            dbManager.saveEnderChestAsync(ownerUUID, ownerName, rows, fullContents);
        } else {
            // Load from db to partially update it
            dbManager.loadEnderChestByUUIDOrNameAsync(ownerUUID, ownerName).thenAccept(data -> {
                ItemStack[] fullContents = data.getContents();
                
                int requiredLength = startIndex + itemsPerPage;
                if (fullContents.length < requiredLength) {
                    ItemStack[] newArr = new ItemStack[requiredLength];
                    System.arraycopy(fullContents, 0, newArr, 0, fullContents.length);
                    fullContents = newArr;
                }
                
                for (int i = 0; i < pageSlots; i++) {
                    if (i < currentContents.length) {
                        fullContents[startIndex + i] = currentContents[i];
                    }
                }
                
                int rows = holder.getTargetRows();
                Player activeTarget = ownerUUID != null ? Bukkit.getPlayer(ownerUUID) : Bukkit.getPlayerExact(ownerName);
                if (activeTarget != null && activeTarget.isOnline()) {
                    rows = PermissionHandler.getEnderChestRows(activeTarget);
                }
                // Non-positive row counts become 3, the same default openInventoryFromData
                // applies.
                if (rows <= 0) rows = 3;
                dbManager.saveEnderChestAsync(ownerUUID, ownerName, rows, fullContents);
            });
        }
    }

    /**
     * Sorts only the current page, by material name. The array is read from the cache, which holds
     * online owners only, so an offline owner's vault is left unsorted.
     */
    public void sortEnderChest(Player player, EnderChestHolder holder) {
        if (holder == null || holder.getPlayerUUID() == null) return;
        
        UUID ownerUUID = holder.getPlayerUUID();
        boolean multiPage = plugin.getConfig().getBoolean("multi-page.enabled", true);
        int rowsPerPage = plugin.getConfig().getInt("multi-page.rows-per-page", 5);
        if (rowsPerPage > 5) rowsPerPage = 5;
        
        // The page span and offset are computed as in openInventoryFromData, so the sort covers
        // the same global indices the page shows.
        int itemsPerPage = multiPage ? (rowsPerPage * 9) : (holder.getTargetRows() * 9);
        int startIndex = (holder.getPage() - 1) * itemsPerPage;
        
        ItemStack[] fullContents = cache.get(ownerUUID);
        if (fullContents == null) return;
        
        // Collect all items on the current page
        List<ItemStack> list = new ArrayList<>();
        // Non-air items are cloned into the list and their slots cleared, so the page is rebuilt
        // from the list alone.
        for (int i = 0; i < itemsPerPage; i++) {
            if (startIndex + i < fullContents.length && fullContents[startIndex + i] != null && !fullContents[startIndex + i].getType().isAir()) {
                list.add(fullContents[startIndex + i].clone());
                fullContents[startIndex + i] = null;
            }
        }
        
        // Orders by material enum name; List.sort is stable, so stacks of one material keep their
        // relative order. Stacks are not merged.
        list.sort((a, b) -> a.getType().name().compareTo(b.getType().name()));
        
        int currentIndex = startIndex;
        for (ItemStack item : list) {
            // The list came from at most itemsPerPage slots, so items pack into the front of the
            // page and the freed slots end up at its end.
            if (currentIndex >= startIndex + itemsPerPage) break;
            fullContents[currentIndex++] = item;
        }
        
        // The sorted array reaches the database only when a later save writes the cached array.
        cache.put(ownerUUID, fullContents);
        
        String msg = plugin.getConfig().getString("messages.sorted", "&aYour enderchest has been sorted!");
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
        
        // Reopening through the public overload finds the cache entry and redraws the same page
        // with the sorted order.
        openEnderChest(player, ownerUUID, holder.getUsername(), holder.getChestLocation(), holder.getPage());
    }
}
