package one.crafters.craftersplayerheads.commands;

import one.crafters.craftersplayerheads.CraftersPlayerHeads;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /heads shows the plugin's version, and /heads reload reloads its config. Any other argument
 * returns false, so the server sends the usage.
 */
public class BaseCommand implements CommandExecutor {

    private final CraftersPlayerHeads plugin;

    public BaseCommand(CraftersPlayerHeads plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&aCrafters&8] &7" + plugin.getDescription().getName() + " &fv" + plugin.getDescription().getVersion()));
            return true;
        }
        // "reload" matches in any case, but only alone: "/heads reload now" has two arguments and
        // falls through to the usage.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // The args go on unchanged, so ReloadCommand still sees "reload" as its first
            // argument.
            return new ReloadCommand().onCommand(sender, cmd, label, args);
        }
        return false;
    }

}
