/* Stand-in for the Paper server API: a plug-in named by its plugin.yml, with its data folder, config and commands. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private final String name;
    private final File dataFolder;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    @SuppressWarnings("unchecked")
    protected JavaPlugin() {
        Map<String, Object> description = new Yaml().load(resource("plugin.yml"));
        name = (String) description.get("name");
        dataFolder = new File(Bukkit.pluginsFolder, name);
        ((Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of()))
                .forEach((command, entry) -> commands.put(command, new PluginCommand(command, entry == null ? null : entry.get("usage"))));
    }

    public void onEnable() {}
    public void onDisable() {}

    public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    /**
     * A plain logger named after the plug-in; Paper's plug-in logger also prefixes each record
     * with that name.
     */
    public Logger getLogger() { return Logger.getLogger(name); }
    public Server getServer() { return Bukkit.getServer(); }
    /**
     * Exact name only; Paper also lower-cases it and tries the name prefixed by the plug-in's.
     */
    public PluginCommand getCommand(String command) { return commands.get(command); }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = resource("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) config = new FileConfiguration(new File(dataFolder, "config.yml"), resource("config.yml"));
        return config;
    }

    private InputStream resource(String path) { return getClass().getClassLoader().getResourceAsStream(path); }
}
