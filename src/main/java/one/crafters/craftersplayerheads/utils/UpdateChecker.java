package one.crafters.craftersplayerheads.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class UpdateChecker {

    private final JavaPlugin plugin;
    private final int resourceId;

    public UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    // Asks SpigotMC for the latest version off the main thread and hands its first word to the
    // consumer. The system property "crafters.update-url" replaces the URL before the resource id.
    public void getLatestVersion(Consumer<String> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            String url = System.getProperty("crafters.update-url", "https://api.spigotmc.org/legacy/update.php?resource=") + this.resourceId;
            try (InputStream inputStream = new URL(url).openStream(); Scanner scanner = new Scanner(inputStream)) {
                if (scanner.hasNext()) {
                    // An empty answer never calls the consumer. It runs on the async thread, and
                    // for "1.0.0 new" gets "1.0.0".
                    consumer.accept(scanner.next());
                }
            } catch (IOException exception) {
                // A failure is only logged at info level, and the consumer never runs.
                plugin.getLogger().info("Unable to check for updates: " + exception);
            }
        });
    }
}
