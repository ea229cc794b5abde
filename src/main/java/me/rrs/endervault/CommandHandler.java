/*
 * Sends the vault command to EnderChestManager according to its first argument, with replies taken
 * from config.yml and their &-codes turned into color codes. Every branch returns true, so the
 * server never answers with the command's usage text.
 */
package me.rrs.endervault;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /endervault opens the sender's own vault; /endervault <name> and /endervault admin need
 * endervault.view.others. An offline player's vault is found in storage by name.
 */
public class CommandHandler implements CommandExecutor {

    private final EnderVault plugin;
    private final EnderChestManager manager;

    public CommandHandler(EnderVault plugin, EnderChestManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(message("messages.players-only", "&cOnly players can use this command."));
            return true;
        }
        if (args.length == 0) {
            // The viewer is also the owner, and a null location means no chest block is tied to
            // this view.
            manager.openEnderChest(player, player, null);
        } else if (!PermissionHandler.canViewOthers(player)) {
            player.sendMessage(message("messages.no-permission", "&cYou do not have permission to view other players' ender chests."));
        } else if (args[0].equalsIgnoreCase("admin")) {
            manager.openAdminPanel(player, 1);
        } else {
            // The online lookup ignores case. With nobody online by that name, the manager gets a
            // null UUID and the typed name, so the vault is looked up in storage.
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target != null) {
                manager.openEnderChest(player, target, null);
            } else {
                manager.openEnderChest(player, null, args[0], null);
            }
        }
        return true;
    }

    private String message(String path, String def) {
        // A path missing from config.yml falls back to def, so "&cOnly players..." becomes "§cOnly
        // players...".
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(path, def));
    }
}
