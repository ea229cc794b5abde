/*
 * Runs one save-and-load check against the sqlite, mysql and pdc storage types. It then checks
 * saving on disable and the fallback to pdc for an unknown type.
 */
package me.rrs.endervault;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class StorageTest extends HostTest {

    /** Saves a vault with items in distinct slots for an online player and loads it back. */
    private void assertVaultSurvivesSaveAndLoad() throws Exception {
        run("join alice");
        // Items sit at the first, middle and last of 81 slots, so a shifted or shortened array
        // fails the comparison.
        ItemStack[] items = new ItemStack[81];
        items[0] = new ItemStack(Material.DIAMOND, 3);
        items[40] = new ItemStack(Material.STONE, 64);
        items[80] = new ItemStack(Material.APPLE, 1);
        db().saveEnderChestSync(uuid("alice"), "alice", 9, items);
        // Lets queued scheduler work finish before loading.
        Bukkit.getScheduler().awaitIdle();
        assertEquals(Arrays.toString(items), Arrays.toString(load(uuid("alice"), "alice").getContents()));
    }

    @Test
    void sqliteStoresLoadsByUuidAndByNameAndAnswersUnknownPlayersEmpty() throws Exception {
        start(SQLITE);
        assertVaultSurvivesSaveAndLoad();
        assertEquals(uuid("alice"), load(null, "alice").getUuid());
        // An unknown UUID and name load as 81 empty slots, not null.
        assertEquals(Arrays.toString(new ItemStack[81]), Arrays.toString(load(UUID.randomUUID(), "nobody").getContents()));
    }

    @Test
    void mysqlStoresAndLoadsByName() throws Exception {
        // The table is dropped and made anew, so that nothing stored before this run can pass for it.
        start("type: mysql");
        try (Connection conn = db().getConnection()) {
            conn.createStatement().execute("DROP TABLE endervault_data");
        }
        // Restarting starts the plug-in with the table gone.
        host.stop();
        start("type: mysql");
        assertVaultSurvivesSaveAndLoad();
        assertEquals(uuid("alice"), load(null, "alice").getUuid());
    }

    @Test
    void pdcStoresOnThePlayerAndKeepsAVaultOpenAtQuit() throws Exception {
        start("type: pdc");
        assertVaultSurvivesSaveAndLoad();
        // The DIRT survives a quit with the view still open, so pdc storage saves the open page on
        // quit.
        run("cmd alice endervault", "click alice 2 DIRT 1", "quit alice", "join alice", "cmd alice endervault");
        assertEquals("DIRT x1", slot("alice", 2));
    }

    @Test
    void disableSavesOnlineVaults() throws Exception {
        start(SQLITE);
        run("join alice");
        // Stopping disables the plug-in while alice is still online, and the new host must find
        // her row.
        host.stop();
        start(SQLITE);
        assertEquals(uuid("alice"), load(null, "alice").getUuid());
    }

    @Test
    void unknownStorageTypeFallsBackToPdc() throws Exception {
        start("type: dropbox");
        // "dropbox" matches no type, and the manager reports pdc.
        assertEquals("pdc", db().getStorageType());
    }
}
