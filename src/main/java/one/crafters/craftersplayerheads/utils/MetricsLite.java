package one.crafters.craftersplayerheads.utils;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts bStats metrics for the plugin. The jar shades bStats relocated into this package.
 */
public class MetricsLite {

    public MetricsLite(JavaPlugin plugin, int pluginId) {
        // Only the constructor call matters here; the Metrics object is not kept.
        new Metrics(plugin, pluginId);
    }
}
