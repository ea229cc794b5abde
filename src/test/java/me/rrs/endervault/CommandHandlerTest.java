/*
 * Drives /endervault through typed host actions to cover each branch of CommandHandler: own vault,
 * refusal of the console, missing permission, lookup of an offline vault by name, and the admin
 * panel with its paging.
 */
package me.rrs.endervault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandHandlerTest extends HostTest {

    @Test
    void playersOpenTheirOwnVaultAndTheConsoleIsRefused() throws Exception {
        start(SQLITE);
        run("join alice", "cmd alice endervault", "cmd console endervault");
        assertEquals("Ender Chest", title("alice"));
        // The console message keeps its §c color code, because only messages() strips codes.
        assertEquals(List.of("\u00a7cOnly players can use this command."), host.consoleMessages);
    }

    @Test
    void othersVaultsNeedThePermission() throws Exception {
        start(SQLITE);
        run("join alice", "join bob", "cmd alice endervault bob");
        // No view opened, so getOpenInventory is still null.
        assertNull(host.player("alice").getOpenInventory());
        assertEquals(List.of("You do not have permission to view other players' ender chests."), messages("alice"));
    }

    @Test
    void offlineVaultOpensByNameAndTheOwnerFindsTheChange() throws Exception {
        start(SQLITE);
        // Bob stores diamonds and quits, so the admin's lookup by name has to read storage instead
        // of an online player.
        run("join bob", "cmd bob endervault", "click bob 0 DIAMOND 3", "quit bob",
                "join admin endervault.view.others", "cmd admin endervault bob");
        assertEquals("bob's Ender Chest", title("admin"));
        assertEquals("DIAMOND x3", slot("admin", 0));
        // Closing saves the admin's stone, and bob sees it after rejoining, so an offline edit
        // reaches the same stored vault.
        run("click admin 1 STONE 1", "close admin", "join bob", "cmd bob endervault");
        assertEquals("STONE x1", slot("bob", 1));

        // A name stored nowhere gives the not-found message instead of a view.
        run("cmd admin endervault nobody");
        assertEquals(List.of("Cannot find UUID for player nobody in the database."), messages("admin"));
    }

    @Test
    void adminPanelListsStoredPlayersAndOpensTheirVaults() throws Exception {
        start(SQLITE);
        run("join bob", "quit bob", "join admin endervault.view.others", "cmd admin endervault admin");
        // With one stored player, bob's head is in slot 0 with his name and slot 1 is empty.
        assertEquals("PLAYER_HEAD x1 \"bob\"", slot("admin", 0));
        assertEquals("null", slot("admin", 1));
        run("click admin 0");
        assertEquals("bob's Ender Chest", title("admin"));
    }

    @Test
    void adminPanelPagesBy45() throws Exception {
        start(SQLITE);
        // 46 vaults are one more than a panel page's 45 heads, so page 2 holds a single head,
        // player45. Slot 50 moves forward and 48 moves back.
        for (int i = 0; i < 46; i++) db().saveEnderChestSync(UUID.randomUUID(), "player" + i, 3, new ItemStack[81]);
        run("join admin endervault.view.others", "cmd admin endervault admin", "click admin 50");
        assertEquals("Saved Ender Chests (Page 2/2)", title("admin"));
        assertEquals("PLAYER_HEAD x1 \"player45\"", slot("admin", 0));
        run("click admin 48");
        assertEquals("Saved Ender Chests (Page 1/2)", title("admin"));
    }
}
