/* Stand-in for the Paper server API: config.yml read with snakeyaml; a path with no given default falls back to the jar's config.yml. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Object values;
    private final Object defaults;

    public FileConfiguration(File file, InputStream defaults) {
        this.defaults = defaults == null ? null : new Yaml().load(defaults);
        // A missing or unreadable file throws here, whereas Bukkit's
        // YamlConfiguration.loadConfiguration logs the error and returns an empty configuration.
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            this.values = new Yaml().load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object find(Object node, String path) {
        for (String part : path.split("\\.")) node = node instanceof Map<?, ?> map ? map.get(part) : null;
        return node;
    }

    public String getString(String path) {
        Object def = find(defaults, path);
        return getString(path, def == null ? null : def.toString());
    }

    public String getString(String path, String def) {
        Object value = find(values, path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) { return find(values, path) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, find(defaults, path) instanceof Boolean b && b); }
    public boolean getBoolean(String path, boolean def) { return find(values, path) instanceof Boolean b ? b : def; }
}
