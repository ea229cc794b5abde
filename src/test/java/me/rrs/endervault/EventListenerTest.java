/*
 * Checks EventListener through typed host actions. It covers saving on close and on quit, a quit
 * that comes before the join's load ends, the lid of a clicked ender chest, the page and sort
 * controls, world saves, and the layout without multiple pages.
 */
package me.rrs.endervault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Lidded;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class EventListenerTest extends HostTest {

    @Test
    void itemsSurviveQuitAndRejoinAndQuitSaves() throws Exception {
        start(SQLITE);
        // The close saves the page and the quit unloads it, so the rejoin has to read the diamonds
        // back from SQLite.
        run("join alice", "cmd alice endervault", "click alice 0 DIAMOND 3", "close alice", "quit alice",
                "join alice", "cmd alice endervault");
        assertEquals("DIAMOND x3", slot("alice", 0));

        // Bob never opens his vault, yet his join and quit store a row that can be found by his
        // name.
        run("join bob", "quit bob");
        assertEquals(uuid("bob"), load(null, "bob").getUuid());
    }

    @Test
    void aQuitBeforeTheJoinLoadEndsLeavesNothingCached() throws Exception {
        start(SQLITE);
        run("join carol endervault.view.others");
        Player alice = host.player("alice");
        // Join and quit run in one scheduler task, so the quit is handled before any load the join
        // started has ended.
        Bukkit.getScheduler().runTask(null, () -> {
            alice.setOnline(true);
            Bukkit.getServer().getPluginManager().callEvent(new PlayerJoinEvent(alice));
            Bukkit.getServer().getPluginManager().callEvent(new PlayerQuitEvent(alice));
            alice.setOnline(false);
        });
        // Waits for the join's load, so its result arrives after alice is gone.
        Bukkit.getScheduler().awaitIdle();
        // Stored afterwards, as by another server that shares the database.
        db().saveEnderChestSync(alice.getUniqueId(), "alice", 3, new ItemStack[] {new ItemStack(Material.DIAMOND, 1)});
        // A vault left cached from that load would show carol an empty vault instead of the
        // diamond stored afterwards.
        run("cmd carol endervault admin", "click carol 0");
        assertEquals("DIAMOND x1", slot("carol", 0));
    }

    @Test
    void rightClickOnEnderChestOpensOwnVaultWithItsLid() throws Exception {
        start(SQLITE);
        // The state reads the block's own lid flag, so it sees the lid open on the click and close
        // on the close.
        Lidded chest = (Lidded) Bukkit.world.getBlockAt(0, 64, 0).getState();
        run("join alice", "rightclick alice 0 64 0");
        assertEquals("Ender Chest", title("alice"));
        assertTrue(chest.isOpen());
        run("close alice");
        assertFalse(chest.isOpen());
    }

    @Test
    void pagesKeepTheirItemsAcrossNextAndPrevious() throws Exception {
        start(SQLITE);
        // Twelve rows split into pages of five, five and two rows, each with a control row. The
        // pages are 54, 54 and 27 slots, so slot 50 is control 5 (next) and 48 is control 3
        // (previous).
        run("join bob endervault.rows.12", "cmd bob endervault", "click bob 0 DIAMOND 1", "click bob 50");
        assertEquals("Ender Chest (Page 2/3)", title("bob"));
        run("click bob 0 STONE 2", "click bob 48");
        assertEquals("DIAMOND x1", slot("bob", 0));
        run("click bob 50");
        assertEquals("STONE x2", slot("bob", 0));
        run("click bob 50");
        assertEquals(27, view("bob").getSize());
    }

    @Test
    void controlRowClicksAreCancelledAndAPageHasOnlyTheOwnersRows() throws Exception {
        start(SQLITE);
        // The default 36-slot view puts its controls at 27 to 35. DIRT in slot 27 is refused and
        // the pane stays, while slot 26 is storage.
        run("join alice", "cmd alice endervault", "click alice 27 DIRT 1", "click alice 26 DIRT 1");
        assertEquals(36, view("alice").getSize());
        assertEquals("BLACK_STAINED_GLASS_PANE x1 \" \"", slot("alice", 27));
        // After reopening with six rows, slots 27 and 31 are storage and empty, so control panes
        // were never stored as items.
        run("perm alice endervault.rows.6", "close alice", "cmd alice endervault");
        assertEquals("[DIRT x1, null, null]", "[" + slot("alice", 26) + ", " + slot("alice", 27) + ", " + slot("alice", 31) + "]");
    }

    @Test
    void sortOrdersThePageKeepingNewItemsAndSparesOfflineOwners() throws Exception {
        start(SQLITE);
        // Stone is saved first, then diamond and apple are added without a close. Slot 31 (control
        // 4) sorts them into APPLE, DIAMOND, STONE in slots 0 to 2 and empties slot 5.
        run("join alice", "cmd alice endervault", "click alice 0 STONE 1", "close alice", "cmd alice endervault",
                "click alice 1 DIAMOND 2", "click alice 5 APPLE 1", "click alice 31", "close alice", "cmd alice endervault");
        assertEquals("[APPLE x1, DIAMOND x2, STONE x1, null]", "[" + slot("alice", 0) + ", " + slot("alice", 1)
                + ", " + slot("alice", 2) + ", " + slot("alice", 5) + "]");

        // With alice offline, carol's sort of her vault still keeps STONE in slot 2.
        run("join carol endervault.view.others", "quit alice", "cmd carol endervault alice", "click carol 31");
        assertEquals("STONE x1", slot("carol", 2));
    }

    @Test
    void worldSaveStoresOnlineVaults() throws Exception {
        start(SQLITE);
        // No view is opened or closed, so the stored row has to come from the world save.
        run("join alice", "save");
        assertEquals(uuid("alice"), load(null, "alice").getUuid());
    }

    @Test
    void withoutMultiPageTheViewHasTheVaultsRows() throws Exception {
        // Every "enabled: true" in the shipped config becomes false, including multi-page's.
        start(SQLITE, "enabled: true", "enabled: false");
        // Four rows with no control row make a 36-slot view, and slot 35 takes DIRT like any other
        // slot.
        run("join carol endervault.rows.4", "cmd carol endervault", "click carol 35 DIRT 1");
        assertEquals(36, view("carol").getSize());
        assertEquals("DIRT x1", slot("carol", 35));
    }
}
