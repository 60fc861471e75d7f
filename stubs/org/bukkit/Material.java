// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    AIR, STONE, WATER, LAVA, PLAYER_HEAD, PLAYER_WALL_HEAD, DIAMOND_SWORD
}
