/*
 * Stores each player's ender chest contents and row count in one of three backends chosen by the
 * storage.type setting: a MySQL or SQLite table reached through a HikariCP pool, or the player's
 * own Persistent Data Container. The constructor reads the setting and builds the pool and table,
 * and storageType then steers each save, load and admin query down the matching branch. SQL work
 * runs on Bukkit async tasks and PDC work on the main thread. Loads and admin queries hand results
 * back through CompletableFutures, falling back to empty or zero values when nothing is found or a
 * SQLException occurs.
 */
package me.rrs.endervault;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class DatabaseManager {

    private final EnderVault plugin;
    /**
     * Null in PDC mode; set once in setupStorage for mysql or sqlite and released by close().
     */
    private HikariDataSource dataSource;
    /**
     * After setupStorage replaces an unknown value with pdc, this is always one of mysql, sqlite
     * or pdc.
     */
    private String storageType;
    private final boolean isOnlineMode;

    public DatabaseManager(EnderVault plugin) {
        this.plugin = plugin;
        // The config must be loaded before construction because setupStorage runs here;
        // lowercasing lets values such as MySQL match the switch cases, and a missing key means
        // pdc.
        this.storageType = plugin.getConfig().getString("storage.type", "pdc").toLowerCase();
        this.isOnlineMode = plugin.isOnlineMode();
        setupStorage();
    }

    private void setupStorage() {
        switch (storageType) {
            case "mysql":
                HikariConfig mysqlConfig = new HikariConfig();
                mysqlConfig.setJdbcUrl(plugin.getConfig().getString("storage.mysql.url"));
                mysqlConfig.setUsername(plugin.getConfig().getString("storage.mysql.username"));
                mysqlConfig.setPassword(plugin.getConfig().getString("storage.mysql.password"));
                mysqlConfig.setDriverClassName("com.mysql.cj.jdbc.Driver");
                mysqlConfig.setMaximumPoolSize(10);
                // Passed through to the MySQL driver, where it turns on its client-side prepared
                // statement cache.
                mysqlConfig.addDataSourceProperty("cachePrepStmts", "true");
                this.dataSource = new HikariDataSource(mysqlConfig);
                // The column name rows is backquoted because ROWS is a keyword in MySQL; the table
                // is created on an async task, so it may not exist yet when the constructor
                // returns.
                createTable("CREATE TABLE IF NOT EXISTS endervault_data (uuid VARCHAR(36) PRIMARY KEY, username VARCHAR(16) NOT NULL, `rows` INT DEFAULT 3, enderchest_data BLOB)");
                // Brings older tables without a rows column up to date, giving existing rows the
                // default of 3.
                addRowsColumnIfMissing("ALTER TABLE endervault_data ADD COLUMN IF NOT EXISTS `rows` INT DEFAULT 3");
                break;

            case "sqlite":
                // The database file lives in the plugin data folder, which has to exist before the
                // driver can create the file.
                if (!plugin.getDataFolder().exists()) {
                    plugin.getDataFolder().mkdirs();
                }
                HikariConfig sqliteConfig = new HikariConfig();
                sqliteConfig.setJdbcUrl("jdbc:sqlite:" + new File(plugin.getDataFolder(), plugin.getConfig().getString("storage.sqlite.file", "endervault.db")).getAbsolutePath());
                sqliteConfig.setDriverClassName("org.sqlite.JDBC");
                // A single pooled connection, so concurrent async tasks wait for it and SQLite
                // statements run one at a time.
                sqliteConfig.setMaximumPoolSize(1);
                this.dataSource = new HikariDataSource(sqliteConfig);
                createTable("CREATE TABLE IF NOT EXISTS endervault_data (uuid TEXT PRIMARY KEY, username TEXT NOT NULL, rows INTEGER DEFAULT 3, enderchest_data BLOB)");
                // SQLite has no IF NOT EXISTS for ADD COLUMN, so whenever the table already has
                // rows this fails with a duplicate column error, which addRowsColumnIfMissing
                // keeps out of the log.
                addRowsColumnIfMissing("ALTER TABLE endervault_data ADD COLUMN rows INTEGER DEFAULT 3");
                break;

            case "pdc":
                plugin.getLogger().info("Using Persistent Data Container (PDC) for storage.");
                break;

            default:
                plugin.getLogger().warning("Invalid storage type '" + storageType + "'. Falling back to PDC.");
                // Overwriting the field makes later branches and getStorageType treat the manager
                // as PDC, and no pool is created.
                this.storageType = "pdc";
                break;
        }
    }

    /**
     * Runs the DDL on an async task so startup does not wait on the database; a failure is only
     * logged.
     */
    private void createTable(String sql) {
        if (!storageType.equals("pdc")) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                try (Connection conn = getConnection();
                     Statement stmt = conn.createStatement()) {
                    stmt.execute(sql);
                } catch (SQLException e) {
                    plugin.getLogger().log(Level.SEVERE, "Failed to create database table", e);
                }
            });
        }
    }

    private void addRowsColumnIfMissing(String sql) {
        if (!storageType.equals("pdc")) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
                    stmt.execute(sql);
                } catch (SQLException e) {
                    // Ignore "duplicate column", but log others
                    if (!e.getMessage().toLowerCase().contains("duplicate column")) {
                        plugin.getLogger().log(Level.WARNING, "Failed to add rows column (might already exist): " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Callers close the connection with try-with-resources, which hands it back to the pool; in
     * PDC mode, or with no pool, this throws, so SQL paths end in their catch blocks.
     */
    public Connection getConnection() throws SQLException {
        if (dataSource != null && !storageType.equals("pdc")) {
            return dataSource.getConnection();
        }
        throw new SQLException("No database connection available (using PDC or uninitialized).");
    }

    // --- SAVE OPERATIONS ---

    public void saveEnderChestSync(UUID uuid, String username, int rows, ItemStack[] contents) {
        // Items are serialized before any other check, and the SQL writes below run on the calling
        // thread, so calling this from the main thread blocks it for the query.
        byte[] data = ItemSerialization.serializeItems(contents);

        if (storageType.equals("pdc")) {
            // A null uuid saves nothing in any backend, since rows and PDC entries are keyed by
            // uuid.
            if (uuid == null) return;

            // Player data is written only on the main thread; an off-thread call schedules the
            // write for the next tick, and because the bytes already exist, later changes to
            // contents do not reach it.
            if (Bukkit.isPrimaryThread()) {
                savePDC(uuid, username, data);
            } else {
                Bukkit.getScheduler().runTask(plugin, () -> savePDC(uuid, username, data));
            }
        } else if (storageType.equals("sqlite")) {
            if (uuid == null) return;
            // INSERT OR REPLACE swaps the whole row keyed by uuid, so username, rows and data all
            // take the new values.
            try (Connection conn = getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "INSERT OR REPLACE INTO endervault_data (uuid, username, rows, enderchest_data) VALUES (?, ?, ?, ?)")) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, username);
                stmt.setInt(3, rows);
                stmt.setBytes(4, data);
                stmt.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error saving enderchest data for " + username, e);
            }
        } else if (storageType.equals("mysql")) {
            if (uuid == null) return;
            try (Connection conn = getConnection();
                 PreparedStatement stmt = conn.prepareStatement(
                         "INSERT INTO endervault_data (uuid, username, `rows`, enderchest_data) VALUES (?, ?, ?, ?) " +
                                 "ON DUPLICATE KEY UPDATE username = ?, `rows` = ?, enderchest_data = ?")) {
                stmt.setString(1, uuid.toString());
                stmt.setString(2, username);
                stmt.setInt(3, rows);
                stmt.setBytes(4, data);
                stmt.setString(5, username);
                stmt.setInt(6, rows);
                stmt.setBytes(7, data);
                stmt.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error saving enderchest data for " + username, e);
            }
        }
    }

    private void savePDC(UUID uuid, String username, byte[] data) {
        Player player = Bukkit.getPlayer(uuid);
        // If the player has left, the serialized data is dropped and only a warning is logged,
        // since a PDC is reached here only through an online player.
        if (player != null && player.isOnline()) {
            PersistentDataContainer pdc = player.getPersistentDataContainer();
            pdc.set(EnderVault.getEnderchestKey(), PersistentDataType.BYTE_ARRAY, data);
        } else {
            plugin.getLogger().warning("Cannot save PDC enderchest for offline player " + username);
        }
    }

    /**
     * Serialization happens inside the async task, so contents is read when the task runs, not
     * when this is called. PDC is saved at once from the main thread, while a quitting player is
     * still online.
     */
    public void saveEnderChestAsync(UUID uuid, String username, int rows, ItemStack[] contents) {
        if (storageType.equals("pdc") && Bukkit.isPrimaryThread()) {
            saveEnderChestSync(uuid, username, rows, contents);
            return;
        }
        // In PDC mode off the main thread, the async task reaches saveEnderChestSync, which
        // schedules savePDC back onto the main thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> saveEnderChestSync(uuid, username, rows, contents));
    }

    // --- LOAD OPERATIONS ---
    public CompletableFuture<EnderChestData> loadEnderChestByUUIDOrNameAsync(UUID uuid, String username) {
        // Completes on the main thread for PDC and on an async thread for SQL, so stages chained
        // without an executor run on that thread.
        CompletableFuture<EnderChestData> future = new CompletableFuture<>();

        if (storageType.equals("pdc")) {
            // Runs as a scheduled main-thread task even when called from the main thread, so the
            // future completes no earlier than the next tick; a null uuid always reaches the
            // offline fallback.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (uuid != null) {
                    Player target = Bukkit.getPlayer(uuid);
                    if (target != null && target.isOnline()) {
                        PersistentDataContainer pdc = target.getPersistentDataContainer();
                        if (pdc.has(EnderVault.getEnderchestKey(), PersistentDataType.BYTE_ARRAY)) {
                            byte[] data = pdc.get(EnderVault.getEnderchestKey(), PersistentDataType.BYTE_ARRAY);
                            // The row count comes from the player's current permissions, not
                            // stored data, since the PDC holds only the item bytes.
                            future.complete(new EnderChestData(uuid, ItemSerialization.deserializeItems(data), PermissionHandler.getEnderChestRows(target)));
                            return;
                        } else {
                            // An online player with no stored entry gets an empty 81-slot chest.
                            future.complete(new EnderChestData(uuid, new ItemStack[81], PermissionHandler.getEnderChestRows(target)));
                            return;
                        }
                    }
                }
                plugin.getLogger().warning("Cannot load PDC data for offline player: " + username);
                // Offline or unknown players get an empty chest with 3 rows, and a null uuid is
                // swapped for a random one so this result always has a uuid.
                future.complete(new EnderChestData(uuid != null ? uuid : UUID.randomUUID(), new ItemStack[81], 3));
            });
            return future;
        }

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // With a uuid the row is found by primary key; without one the lookup uses the stored
            // username and takes the first matching row.
            String query = uuid != null ?
                    "SELECT uuid, enderchest_data, `rows` FROM endervault_data WHERE uuid = ?" :
                    "SELECT uuid, enderchest_data, `rows` FROM endervault_data WHERE username = ?";
            String param = uuid != null ? uuid.toString() : username;

            try (Connection conn = getConnection();
                 PreparedStatement stmt = conn.prepareStatement(query)) {
                stmt.setString(1, param);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    String dbUuidStr = rs.getString("uuid");
                    UUID dbUuid = dbUuidStr != null ? UUID.fromString(dbUuidStr) : null;
                    // A null uuid column falls back to the requested uuid; a lookup by name alone
                    // can still leave dbUuid null.
                    if (dbUuid == null && uuid != null) dbUuid = uuid;

                    byte[] data = rs.getBytes("enderchest_data");
                    // getInt returns 0 for SQL NULL, so a row with a null rows column loads with 0
                    // rows.
                    int rows = rs.getInt("rows");
                    // A row whose item data is null falls through to the empty default, just like
                    // a missing row.
                    if (data != null) {
                        future.complete(new EnderChestData(dbUuid, ItemSerialization.deserializeItems(data), rows));
                        return;
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error loading enderchest data for " + username, e);
            }
            // Reached when no row matches, the data is null or a SQLException occurred; after a
            // name-only lookup the result's uuid is null.
            future.complete(new EnderChestData(uuid, new ItemStack[81], 3));
        });

        return future;
    }

    // --- ADMIN PANEL OPERATIONS ---

    public CompletableFuture<Map<UUID, String>> getSavedPlayersAsync(int page, int limit) {
        CompletableFuture<Map<UUID, String>> future = new CompletableFuture<>();

        if (storageType.equals("pdc")) {
            // PDC doesn't have a central registry of all players,
            // so we just return currently online players as a fallback.
            Bukkit.getScheduler().runTask(plugin, () -> {
                Map<UUID, String> map = new LinkedHashMap<>();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    map.put(p.getUniqueId(), p.getName());
                }
                future.complete(map);
            });
            return future;
        }

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            Map<UUID, String> map = new LinkedHashMap<>();
            // Pages start at 1: with limit 45, page 1 reads from offset 0 and page 3 skips 90
            // rows.
            int offset = (page - 1) * limit;
            String query = "SELECT uuid, username FROM endervault_data LIMIT ? OFFSET ?";
            try (Connection conn = getConnection();
                 PreparedStatement stmt = conn.prepareStatement(query)) {
                stmt.setInt(1, limit);
                stmt.setInt(2, offset);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    String uuidStr = rs.getString("uuid");
                    String username = rs.getString("username");
                    // Rows with a null or malformed uuid are skipped; LinkedHashMap keeps the
                    // order in which the database returned the rows.
                    if (uuidStr != null) {
                        try {
                            map.put(UUID.fromString(uuidStr), username);
                        } catch (Exception ignored) {}
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error loading admin panel players", e);
            }
            // On a SQLException the future still completes, holding whatever rows were read before
            // the error.
            future.complete(map);
        });

        return future;
    }

    public CompletableFuture<Integer> getTotalSavedPlayersAsync() {
        CompletableFuture<Integer> future = new CompletableFuture<>();

        if (storageType.equals("pdc")) {
            // Counts online players, which matches the list getSavedPlayersAsync returns in PDC
            // mode, so both agree on the number of entries.
            Bukkit.getScheduler().runTask(plugin, () -> future.complete(Bukkit.getOnlinePlayers().size()));
            return future;
        }

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String query = "SELECT COUNT(*) FROM endervault_data";
            try (Connection conn = getConnection();
                 PreparedStatement stmt = conn.prepareStatement(query)) {
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    future.complete(rs.getInt(1));
                    return;
                }
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "Error counting admin panel players", e);
            }
            // Zero when the count query returns no row or fails.
            future.complete(0);
        });

        return future;
    }

    public void close() {
        // dataSource is null in PDC mode, and the isClosed check lets close be called more than
        // once.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }

    public String getStorageType() {
        return storageType;
    }

    public boolean isOnlineMode() {
        return isOnlineMode;
    }

    /**
     * Result of a load: owner uuid, item array and row count. The array is stored and returned as
     * given, not copied, so edits through getContents change this object.
     */
    public static class EnderChestData {
        private final UUID uuid;
        private final ItemStack[] contents;
        private final int rows;

        public EnderChestData(UUID uuid, ItemStack[] contents, int rows) {
            this.uuid = uuid;
            this.contents = contents;
            this.rows = rows;
        }

        public UUID getUuid() { return uuid; }
        public ItemStack[] getContents() { return contents; }
        public int getRows() { return rows; }
    }
}
