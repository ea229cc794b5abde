/*
 * Plugin entry point. On enable it writes the default config, reads the online-mode flag and
 * creates the shared data key. It then builds the database manager before the vault manager, which
 * takes it from the plugin, and registers the command and event listener. On disable it saves
 * cached vaults synchronously before closing the database.
 */
package me.rrs.endervault;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

public final class EnderVault extends JavaPlugin {

    /**
     * Static so it can be read without a plugin reference; it stays null until onEnable runs.
     */
    private static NamespacedKey ENDERCHEST_KEY;
    private EnderChestManager enderChestManager;
    private CommandHandler commandHandler;
    private EventListener eventListener;
    private DatabaseManager dbManager;
    private boolean onlineMode;

    public static NamespacedKey getEnderchestKey() {
        return ENDERCHEST_KEY;
    }

    public boolean isOnlineMode() {
        return onlineMode;
    }

    public DatabaseManager getDbManager() {
        return dbManager;
    }

    @Override
    public void onEnable() {
        saveDefaultConfig();
        
        onlineMode = getConfig().getBoolean("Config.OnlineMode");
        ENDERCHEST_KEY = new NamespacedKey(this, "endervault_data");

        dbManager = new DatabaseManager(this);
        enderChestManager = new EnderChestManager(this);

        commandHandler = new CommandHandler(this, enderChestManager);
        eventListener = new EventListener(this, enderChestManager);

        getCommand("endervault").setExecutor(commandHandler);
        getServer().getPluginManager().registerEvents(eventListener, this);
    }

    @Override
    public void onDisable() {
        if (enderChestManager != null) {
            enderChestManager.saveAllOnline();
        }
        if (dbManager != null) {
            dbManager.close();
        }
    }
}
