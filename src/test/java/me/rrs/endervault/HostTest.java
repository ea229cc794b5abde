/*
 * Base for the host-driven tests. Each test writes a config into a temporary plugins folder,
 * starts a ConsoleHost on it and feeds it lines of typed actions. The helpers read back through
 * the running plug-in: its database manager, a loaded vault, and the title, slots and plain
 * messages of a player's view. After each test the host stops, and any failure recorded by the
 * scheduler fails the test.
 */
package me.rrs.endervault;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.TextComponent;
import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import standin.ConsoleHost;

/** Runs the plug-in in the stand-in server, driven by the console host's typed actions. */
abstract class HostTest {
    static final String SQLITE = "type: sqlite";

    @TempDir
    Path plugins;
    ConsoleHost host;

    /** Starts the server with config.yml as shipped, storage.type set, and each pair of strings replaced. */
    void start(String storageType, String... replacements) throws Exception {
        // This works only while the shipped config contains "type: pdc".
        String config = Files.readString(Path.of("src/main/resources/config.yml")).replace("type: pdc", storageType);
        // Strings are taken in pairs, target then replacement, and an odd count throws on the
        // missing last index.
        for (int i = 0; i < replacements.length; i += 2) config = config.replace(replacements[i], replacements[i + 1]);
        Files.createDirectories(plugins.resolve("EnderVault"));
        Files.writeString(plugins.resolve("EnderVault/config.yml"), config);
        // Scheduler failures are static and shared by all tests, so they are cleared before each
        // start.
        Bukkit.getScheduler().failures.clear();
        host = new ConsoleHost(plugins.toFile());
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
        assertEquals(List.of(), Bukkit.getScheduler().failures);
    }

    void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    DatabaseManager db() {
        return ((EnderVault) host.plugin).getDbManager();
    }

    DatabaseManager.EnderChestData load(UUID uuid, String name) throws Exception {
        // Waits up to ten seconds for the async load, or throws TimeoutException.
        return db().loadEnderChestByUUIDOrNameAsync(uuid, name).get(10, TimeUnit.SECONDS);
    }

    UUID uuid(String name) {
        return host.player(name).getUniqueId();
    }

    Inventory view(String name) {
        return host.player(name).getOpenInventory().getTopInventory();
    }

    String title(String name) {
        // content() is the component's own text, without children.
        return ((TextComponent) view(name).title()).content();
    }

    String slot(String name, int slot) {
        // An empty slot reads as the string "null".
        return String.valueOf(view(name).getItem(slot));
    }

    List<String> messages(String name) {
        // Strips each § along with the code after it, so "§cYou" becomes "You".
        return host.player(name).messages.stream().map(m -> m.replaceAll("\u00a7.", "")).toList();
    }
}
