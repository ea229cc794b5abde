/*
 * Stand-in for a Paper server, not a server: loads the plug-in that plugin.yml names, enables it, and turns
 * typed lines into the players' actions, each run on the main server thread; stop disables it.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.TextComponent;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldSaveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleHost {
    static final String HELP = "actions: join NAME [PERMISSION...] | quit NAME | perm NAME PERMISSION | rightclick NAME X Y Z"
            + " | cmd NAME|console COMMAND [ARGS...] | click NAME SLOT [MATERIAL AMOUNT] | show NAME | close NAME | save | stop"
            + " (an ender chest stands at 0 64 0)";
    /** What the console was told. */
    public final List<String> consoleMessages = new ArrayList<>();
    private final CommandSender console = message -> {
        consoleMessages.add(message);
        System.out.println("[to console] " + message.replaceAll("\u00a7.", ""));
    };
    public final JavaPlugin plugin;

    public ConsoleHost(File pluginsFolder) throws Exception {
        Bukkit.pluginsFolder = pluginsFolder;
        Bukkit.players.clear();
        Bukkit.world.getBlockAt(0, 64, 0).setType(Material.ENDER_CHEST);
        Map<String, Object> description = new Yaml().load(ConsoleHost.class.getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        onMainThread(plugin::onEnable);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%6$s%n");
        ConsoleHost host = new ConsoleHost(new File("plugins"));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) host.run(line);
        }
        host.stop();
    }

    public void stop() throws InterruptedException {
        onMainThread(() -> {
            plugin.onDisable();
            Bukkit.getServer().getPluginManager().clearPlugins();
            Bukkit.players.values().forEach(p -> p.setOnline(false));
        });
    }

    public Player player(String name) { return Bukkit.players.computeIfAbsent(name, Player::new); }

    /** Runs one typed action on the main thread, then waits until every task it started is done. */
    public void run(String line) throws InterruptedException {
        String[] w = line.trim().split("\\s+");
        onMainThread(() -> {
            Player p = w.length > 1 ? player(w[1]) : null;
            switch (w[0]) {
                case "join" -> {
                    Arrays.stream(w, 2, w.length).forEach(p::addPermission);
                    p.setOnline(true);
                    call(new PlayerJoinEvent(p));
                }
                case "quit" -> {
                    p.closeInventory();
                    call(new PlayerQuitEvent(p));
                    p.setOnline(false);
                }
                case "perm" -> p.addPermission(w[2]);
                case "rightclick" -> {
                    Block block = Bukkit.world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                    for (EquipmentSlot hand : EquipmentSlot.values()) call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block, hand));
                }
                case "cmd" -> plugin.getCommand(w[2]).execute(w[1].equals("console") ? console : p, w[2], Arrays.copyOfRange(w, 3, w.length));
                case "click" -> {
                    Inventory top = p.getOpenInventory().getTopInventory();
                    int slot = Integer.parseInt(w[2]);
                    InventoryClickEvent click = new InventoryClickEvent(p, top, slot);
                    call(click);
                    System.out.println("[click] slot " + slot + (click.isCancelled() ? " cancelled" : " allowed"));
                    if (!click.isCancelled() && w.length > 4 && slot < top.getSize()) {
                        top.setItem(slot, new ItemStack(Material.valueOf(w[3]), Integer.parseInt(w[4])));
                    }
                }
                case "show" -> show(p);
                case "close" -> p.closeInventory();
                // Paper fires one WorldSaveEvent per world, each carrying its world; this stub
                // fires a single event with no world.
                case "save" -> call(new WorldSaveEvent());
                default -> System.out.println(HELP);
            }
        });
    }

    private static void show(Player p) {
        if (p.getOpenInventory() == null) {
            System.out.println(p.getName() + " has nothing open");
            return;
        }
        Inventory top = p.getOpenInventory().getTopInventory();
        System.out.println(p.getName() + " sees \"" + ((TextComponent) top.title()).content() + "\", " + top.getSize() + " slots");
        for (int i = 0; i < top.getSize(); i++) {
            if (top.getItem(i) != null) System.out.println("  " + i + " " + top.getItem(i));
        }
    }

    private static void call(Event event) { Bukkit.getServer().getPluginManager().callEvent(event); }

    /**
     * Unlike a live Paper server, each action here blocks until every main and async task queued
     * meanwhile has finished, so output follows input in order.
     */
    private static void onMainThread(Runnable action) throws InterruptedException {
        Bukkit.getScheduler().runTask(null, action);
        Bukkit.getScheduler().awaitIdle();
    }
}
