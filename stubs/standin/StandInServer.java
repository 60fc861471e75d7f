// Stand-in for a Bukkit server: loads the plugin that plugin.yml names and runs console commands.
package standin;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;

/**
 * One object serves as server, plugin manager and scheduler, and holds a single plugin.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {

    public final List<Player> players = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final File root;
    private JavaPlugin plugin;

    public StandInServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    // Runs each line of standard input as a console command until "stop".
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("target/server"));
        server.load();
        CommandSender console = message -> System.out.println(ChatColor.stripColor(message));
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line = reader.readLine();
        while (line != null && !line.trim().equals("stop")) {
            server.dispatch(console, line);
            line = reader.readLine();
        }
        server.plugin.setEnabled(false);
        System.exit(0);
    }

    public JavaPlugin load() throws Exception {
        PluginDescriptionFile description;
        try (InputStream stream = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(stream);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        plugin.setEnabled(true);
        return plugin;
    }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players;
    }

    public String getName() {
        return "StandInServer";
    }

    public String getVersion() {
        return "stand-in";
    }

    public boolean getOnlineMode() {
        return false;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    public void callEvent(Event event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Runs the task at once on the calling thread, where Bukkit waits for a later tick.
     */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        task.run();
        return new BukkitTask() {
        };
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        new Thread(task).start();
        return new BukkitTask() {
        };
    }

    public static class StandInPlayer implements Player {

        public final List<String> messages = new ArrayList<>();
        public final StandInInventory inventory = new StandInInventory(InventoryType.PLAYER);
        public final UUID uuid = UUID.randomUUID();
        public final String name;
        public boolean op;
        public GameMode gameMode = GameMode.SURVIVAL;
        public Location location = new Location(0, 64, 0);
        public Player killer;
        public int deaths;
        public Block target = new StandInBlock(Material.AIR);

        public StandInPlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return name;
        }

        public UUID getUniqueId() {
            return uuid;
        }

        public boolean isOp() {
            return op;
        }

        public GameMode getGameMode() {
            return gameMode;
        }

        public PlayerInventory getInventory() {
            return inventory;
        }

        public Location getLocation() {
            return location;
        }

        public Player getKiller() {
            return killer;
        }

        /**
         * Gives deaths for any statistic.
         */
        public int getStatistic(Statistic statistic) {
            return deaths;
        }

        public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
            return target;
        }

        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
        }
    }

    public static class StandInInventory implements PlayerInventory {

        public final List<ItemStack> items = new ArrayList<>();
        public final InventoryType type;
        public ItemStack mainHand = new ItemStack(Material.AIR);

        public StandInInventory(InventoryType type) {
            this.type = type;
        }

        public InventoryType getType() {
            return type;
        }

        public ItemStack[] getContents() {
            return items.toArray(new ItemStack[0]);
        }

        /**
         * Never stacks items or runs out of room, so the leftover map is always empty.
         */
        public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
            items.addAll(Arrays.asList(stacks));
            return new HashMap<>();
        }

        public ItemStack getItemInMainHand() {
            return mainHand;
        }
    }

    public static class StandInBlock implements Block {

        private final Map<BlockFace, Block> neighbours = new EnumMap<>(BlockFace.class);
        private Material type;

        public StandInBlock(Material type) {
            this.type = type;
        }

        public Material getType() {
            return type;
        }

        public void setType(Material type) {
            this.type = type;
        }

        /**
         * Neighbours are made on demand as AIR and not linked back, so going up then down gives a
         * new block, unlike a world.
         */
        public Block getRelative(BlockFace face) {
            return neighbours.computeIfAbsent(face, key -> new StandInBlock(Material.AIR));
        }
    }
}
