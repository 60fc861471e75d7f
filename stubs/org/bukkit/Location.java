// Stand-in for the Bukkit API.
package org.bukkit;

public class Location {

    private final double x;
    private final double y;
    private final double z;

    /**
     * Unlike Bukkit's Location, takes no World argument.
     */
    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }
}
