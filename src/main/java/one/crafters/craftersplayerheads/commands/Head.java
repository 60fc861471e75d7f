package one.crafters.craftersplayerheads.commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * /head <player> gives the sending player that player's head. The name holds "Spawned ", so the
 * legacy converter leaves the head alone.
 */
public class Head implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The console has no inventory to take the head, so it gets a message, and true keeps the
        // usage back.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&aCrafters&8] &cOnly players can use this command."));
            return true;
        }
        // No name, or more than one, returns false and the server sends "/head <player>".
        if (args.length != 1) {
            return false;
        }

        ItemStack playerHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta skullMeta = (SkullMeta) playerHead.getItemMeta();
        skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(args[0]));

        // Same possessive rule as the death heads: "James'" and "Alex's".
        String displayName = args[0];
        // The check is case-sensitive: "James" gets "James'", but "JAMES" gets "JAMES's".
        if (displayName.endsWith("s")) {
            displayName += "'";
        } else {
            displayName += "'s";
        }
        // "/head Alex" gives the name "§eAlex's Spawned Head".
        skullMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&e" + displayName + " Spawned Head"));
        playerHead.setItemMeta(skullMeta);
        ((Player) sender).getInventory().addItem(playerHead);
        return true;
    }

}
