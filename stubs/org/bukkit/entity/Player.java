// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

/**
 * Declares only a few of Bukkit's Player methods.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    boolean isOp();

    String getDisplayName();

    Location getLocation();

    Player getKiller();

    int getStatistic(Statistic statistic);

    Block getTargetBlock(Set<Material> transparent, int maxDistance);
}
