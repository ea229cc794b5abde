/*
 * Checks ItemSerialization both ways. A round trip keeps empty slots, order and a display name,
 * and bytes in another format throw instead of reading as an empty vault.
 */
package me.rrs.endervault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ItemSerializationTest {

    @Test
    void emptySlotsOrderAndNamesSurviveARoundTrip() {
        ItemStack named = new ItemStack(Material.STONE, 64);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Keystone");
        named.setItemMeta(meta);
        ItemStack[] items = {null, new ItemStack(Material.DIAMOND, 3), null, named, null};

        ItemStack[] back = ItemSerialization.deserializeItems(ItemSerialization.serializeItems(items));

        // Comparing toString output checks type, amount and name slot by slot, nulls included.
        assertEquals(Arrays.toString(items), Arrays.toString(back));
    }

    @Test
    void unreadableBytesThrow() {
        assertThrows(RuntimeException.class, () -> ItemSerialization.deserializeItems(new byte[] {1, 2, 3, 4}));
    }
}
