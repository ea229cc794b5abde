package me.rrs.endervault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.block.Lidded;
import org.junit.jupiter.api.Test;

class EventListenerTest extends HostTest {

    @Test
    void itemsSurviveQuitAndRejoinAndQuitSaves() throws Exception {
        start(SQLITE);
        run("join alice", "cmd alice endervault", "click alice 0 DIAMOND 3", "close alice", "quit alice",
                "join alice", "cmd alice endervault");
        assertEquals("DIAMOND x3", slot("alice", 0));

        run("join bob", "quit bob");
        assertEquals(uuid("bob"), load(null, "bob").getUuid());
    }

    @Test
    void rightClickOnEnderChestOpensOwnVaultWithItsLid() throws Exception {
        start(SQLITE);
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
        run("join bob endervault.rows.12", "cmd bob endervault", "click bob 0 DIAMOND 1", "click bob 50");
        assertEquals("Ender Chest (Page 2/3)", title("bob"));
        run("click bob 0 STONE 2", "click bob 48");
        assertEquals("DIAMOND x1", slot("bob", 0));
        run("click bob 50");
        assertEquals("STONE x2", slot("bob", 0));
    }

    @Test
    void controlRowClicksAreCancelled() throws Exception {
        start(SQLITE);
        run("join alice", "cmd alice endervault", "click alice 45 DIRT 1", "click alice 44 DIRT 1");
        assertEquals("BLACK_STAINED_GLASS_PANE x1 \" \"", slot("alice", 45));
        assertEquals("DIRT x1", slot("alice", 44));
    }

    @Test
    void sortOrdersThePageKeepingNewItemsAndSparesOfflineOwners() throws Exception {
        start(SQLITE);
        run("join alice", "cmd alice endervault", "click alice 0 STONE 1", "close alice", "cmd alice endervault",
                "click alice 1 DIAMOND 2", "click alice 5 APPLE 1", "click alice 49", "close alice", "cmd alice endervault");
        assertEquals("[APPLE x1, DIAMOND x2, STONE x1, null]", "[" + slot("alice", 0) + ", " + slot("alice", 1)
                + ", " + slot("alice", 2) + ", " + slot("alice", 5) + "]");

        run("join carol endervault.view.others", "quit alice", "cmd carol endervault alice", "click carol 49");
        assertEquals("STONE x1", slot("carol", 2));
    }

    @Test
    void worldSaveStoresOnlineVaults() throws Exception {
        start(SQLITE);
        run("join alice", "save");
        assertEquals(uuid("alice"), load(null, "alice").getUuid());
    }

    @Test
    void withoutMultiPageTheViewHasTheVaultsRows() throws Exception {
        start(SQLITE, "enabled: true", "enabled: false");
        run("join carol endervault.rows.4", "cmd carol endervault", "click carol 35 DIRT 1");
        assertEquals(36, view("carol").getSize());
        assertEquals("DIRT x1", slot("carol", 35));
    }
}
