/*
 * Handles the reload command by re-reading the plugin configuration and confirming to the sender,
 * ignoring label and arguments.
 */
package one.crafters.craftersplayerheads.commands;

import one.crafters.craftersplayerheads.CraftersPlayerHeads;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Reloads the plugin's config.yml from its data folder and tells the sender.
 */
public class ReloadCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only reads made after this call see new values; settings already copied into fields stay
        // as they were.
        CraftersPlayerHeads.getInstance().reloadConfig();
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&aCrafters&8] &7Config reloaded."));
        return true;
    }

}
