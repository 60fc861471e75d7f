/*
 * Tests drive the plugin end to end. start builds a fresh StandInServer on a temporary folder, can
 * write config.yml first, and loads the plugin. Each test then fires events or dispatches commands
 * and checks items, messages, logged lines or HTTP requests. serve starts a local HTTP server
 * whose URL goes into the webhook setting or the update-url system property, and stop shuts it
 * after each test. LOG is static and filled by a logger filter, and each start clears it.
 */
package one.crafters.craftersplayerheads;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.*;

import com.google.gson.*;
import com.sun.net.httpserver.HttpServer;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;
import standin.StandInServer.*;

// Each test loads the plugin from plugin.yml through the stand-in server, as the start does.
class CraftersPlayerHeadsTest {

    /**
     * Holding the logger statically keeps a strong reference, because java.util.logging keeps
     * loggers only weakly and could otherwise drop the filter.
     */
    static final Logger LOGGER = Logger.getLogger("CraftersPlayerHeads");
    /**
     * The filter passes each record because List.add returns true. The list is thread-safe because
     * lines from the asynchronous update check can arrive while await reads them.
     */
    static final List<String> LOG = new CopyOnWriteArrayList<>();

    static {
        // Keeps each line that the plugin logs, and lets it pass.
        LOGGER.setFilter(record -> LOG.add(record.getMessage()));
    }

    /**
     * JUnit gives each test a new folder, so files written by one test's start never reach
     * another.
     */
    @TempDir
    File root;
    StandInServer server;
    HttpServer http;
    /**
     * Bodies are added on the HTTP server's threads, hence a thread-safe list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Steve serves as command sender, killer, clicker and joining operator across tests.
     */
    final StandInPlayer player = new StandInPlayer("Steve");

    @AfterEach
    void stop() {
        // http stays null in tests that never call serve, and stop(0) frees the port at once.
        if (http != null) {
            http.stop(0);
        }
    }

    /**
     * A test may call start several times on the same root. Files written earlier, such as
     * config.yml, stay, and only the newest plugin and server are used.
     */
    CraftersPlayerHeads start(String config) throws Exception {
        LOG.clear();
        server = new StandInServer(root);
        // Passing null leaves whatever config.yml exists, which is the bundled one after the first
        // start.
        if (config != null) {
            File file = new File(root, "plugins/CraftersPlayerHeads/config.yml");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), config);
        }
        return (CraftersPlayerHeads) server.load();
    }

    // Answers every request on 127.0.0.1 with this status and body, keeping the request bodies.
    String serve(int status, String body) throws Exception {
        // Port 0 lets the system choose a free port, which the returned URL reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes()));
            // body.length() counts characters, which matches the byte count only for the ASCII
            // bodies used here.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        http.start();
        // The trailing slash lets callers append "?resource=", so the update check requests the
        // path "/" with its resource id as the query.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then asserts once more, so a timeout
     * fails the test.
     */
    static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Relies on callEvent running listeners before it returns, so the flag is final when read.
     */
    boolean cancelled(Event event) {
        server.callEvent(event);
        return event.isCancelled();
    }

    /**
     * A null webhook gives "webhook-enabled: false" and the text 'null'. In YAML single quotes, ''
     * is one apostrophe, so the name template reads "&e{PLAYER}'s Legacy Head".
     */
    static String config(boolean convert, boolean anvils, String webhook) {
        return "webhook-enabled: " + (webhook != null) + "\nwebhook: '" + webhook + "'\nsettings:\n  allow-anvils: " + anvils
                + "\nlegacy-heads:\n  convert-old-heads: " + convert + "\n  new-head-name: '&e{PLAYER}''s Legacy Head'\n"
                + "  lore:\n    line1: '&7a'\n    line2: '&7b'\n    line3: '&7c'\n";
    }

    /**
     * The single "old" lore line lets conversion tests see that new lore is appended after the
     * existing lines.
     */
    static ItemStack head(String name) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(Bukkit.getOfflinePlayer("Alex"));
        meta.setDisplayName(name);
        meta.setLore(List.of("old"));
        head.setItemMeta(meta);
        return head;
    }

    /**
     * Stripping colour codes lets names be compared without the leading "§e".
     */
    static String name(ItemStack item) {
        return ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    // The head dropped by this death, as its name followed by its lore, stripped of colours.
    List<String> die(StandInPlayer victim, String message) {
        // The listener is expected to add exactly one head to this mutable list, owned by the
        // victim.
        List<ItemStack> drops = new ArrayList<>();
        server.callEvent(new PlayerDeathEvent(victim, drops, message));
        assertEquals(1, drops.size());
        assertEquals(victim, ((SkullMeta) drops.get(0).getItemMeta()).getOwningPlayer());
        List<String> lines = new ArrayList<>(List.of(name(drops.get(0))));
        for (String line : drops.get(0).getItemMeta().getLore()) {
            lines.add(ChatColor.stripColor(line));
        }
        return lines;
    }

    @Test
    void startWritesBundledConfigKeepsAnExistingOneAndStartsMetrics() throws Exception {
        assertTrue(start(null).isEnabled());
        File config = new File(root, "plugins/CraftersPlayerHeads/config.yml");
        // On an empty root, the written config must match the bundled /config.yml byte for byte,
        // and the bStats folder gets its own config.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(config.toPath()));
        assertTrue(new File(root, "plugins/bStats/config.yml").isFile());
        // A second start must leave an existing config.yml untouched.
        start("webhook: kept\n");
        assertEquals("webhook: kept\n", Files.readString(config.toPath()));
    }

    @Test
    void updateCheckLogsFailureLatestOrOutdatedAndTellsJoiningOperators() throws Exception {
        assertTrue(start(null).isEnabled());
        await(() -> LOG.stream().anyMatch(line -> line.startsWith("Unable to check for updates")));

        // System properties are global to the JVM, so later starts use this URL too. The checker
        // hands on only the first word of "1.0.0 new", which is "1.0.0".
        System.setProperty("crafters.update-url", serve(200, "1.0.0 new") + "?resource=");
        start(null);
        await(() -> LOG.contains("Plugin is running the latest version! (1.0.0)"));

        // The first server is stopped here, because stop() only reaches the one that http last
        // held.
        http.stop(0);
        System.setProperty("crafters.update-url", serve(200, "1.1.0") + "?resource=");
        start(null);
        await(() -> LOG.stream().anyMatch(line -> line.contains("outdated") && line.contains("(1.1.0)")));
        // Only the operator is expected to receive the four join messages, the second mentioning
        // "outdated". The non-operator Alex gets none.
        player.op = true;
        StandInPlayer other = new StandInPlayer("Alex");
        server.callEvent(new PlayerJoinEvent(player));
        server.callEvent(new PlayerJoinEvent(other));
        await(() -> player.messages.size() == 4 && player.messages.get(1).contains("outdated"));
        assertTrue(other.messages.isEmpty());
    }

    @Test
    void deathWithoutPlayerKillerDropsNumberedHead() throws Exception {
        start(null);
        StandInPlayer victim = new StandInPlayer("Alex");
        // Four recorded deaths are expected to give head number 5, shown as "#5" and "☠ 5", with
        // block coordinates 10, 70, -5.
        victim.deaths = 4;
        victim.location = new Location(10, 70, -5);
        List<String> head = die(victim, "Alex drowned");
        assertEquals(List.of("Alex's Head #5", "Dropped after drowned"), head.subList(0, 2));
        assertTrue(head.get(2).startsWith("on ") && head.get(2).endsWith(" at 10, 70, -5."), head.get(2));
        assertEquals(List.of("", "☠ 5", victim.uuid.toString()), head.subList(3, 6));
        // A fresh player has 0 deaths, so the head is #1, and because "James" ends in s the
        // possessive is "James'".
        assertEquals("James' Head #1", die(new StandInPlayer("James"), "James drowned").get(0));
    }

    @Test
    void deathByPlayerNamesKillerWeaponAndKillerCoordinates() throws Exception {
        start(null);
        StandInPlayer victim = new StandInPlayer("Alex");
        // With a killer set, the lore is expected to name the killer and show the killer's
        // coordinates, 1, 2, 3, rather than the victim's.
        victim.killer = player;
        player.location = new Location(1, 2, 3);
        player.inventory.mainHand = new ItemStack(Material.DIAMOND_SWORD);
        List<String> head = die(victim, "Alex was slain by Steve");
        assertEquals(List.of("Alex's Head #1", "Dropped after Steve killed Alex"), head.subList(0, 2));
        assertTrue(head.get(2).endsWith(" at 1, 2, 3"), head.get(2));
        // DIAMOND_SWORD is expected to read "Diamond Sword", and the killer's UUID is expected
        // before the victim's.
        assertEquals(List.of("with their Diamond Sword.", "", "☠ 1", player.uuid.toString(), victim.uuid.toString()), head.subList(3, 8));

        player.inventory.mainHand = new ItemStack(Material.AIR);
        assertEquals("with their bare fists.", die(victim, "Alex was slain by Steve").get(3));
        // A message without "slain by" is expected to appear after the killer's name as it is:
        // "Steve Alex fell".
        assertEquals("Dropped after Steve Alex fell", die(victim, "Alex fell").get(1));

        ItemStack weapon = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = weapon.getItemMeta();
        // The "-hidden" and "-anonymous" tags are expected to hide the killer's coordinates and
        // name, shown as "username". They are dropped from the quoted weapon name, and the
        // material moves to the skull line.
        meta.setDisplayName("Fang -hidden -anonymous");
        weapon.setItemMeta(meta);
        player.inventory.mainHand = weapon;
        head = die(victim, "Alex was slain by Steve");
        assertEquals("Dropped after username killed Alex", head.get(1));
        assertFalse(head.get(2).contains("1, 2, 3"));
        assertEquals("with their ''Fang.''", head.get(3));
        assertEquals("☠ 1 | Diamond Sword", head.get(5));
        assertFalse(head.contains(player.uuid.toString()));
    }

    @Test
    void headsAreKeptFromPistonsWaterAndBuckets() throws Exception {
        start(null);
        Block head = new StandInBlock(Material.PLAYER_HEAD);
        Block stone = new StandInBlock(Material.STONE);
        Block water = new StandInBlock(Material.WATER);
        assertTrue(cancelled(new BlockPistonExtendEvent(List.of(stone, head))));
        assertFalse(cancelled(new BlockPistonExtendEvent(List.of(stone))));
        assertTrue(cancelled(new BlockFromToEvent(water, head)));
        assertFalse(cancelled(new BlockFromToEvent(water, new StandInBlock(Material.AIR))));
        // Only water is expected to be stopped: lava flowing into a wall head goes through.
        assertFalse(cancelled(new BlockFromToEvent(new StandInBlock(Material.LAVA), new StandInBlock(Material.PLAYER_WALL_HEAD))));
        player.target = water;
        assertTrue(cancelled(new PlayerInteractEvent(player, head("Alex"))));
        player.target = stone;
        assertFalse(cancelled(new PlayerInteractEvent(player, head("Alex"))));
        // Emptying a bucket against the face under a standing head is expected to clear that head
        // to AIR.
        stone.getRelative(BlockFace.UP).setType(Material.PLAYER_HEAD);
        server.callEvent(new PlayerBucketEmptyEvent(stone, BlockFace.UP));
        assertEquals(Material.AIR, stone.getRelative(BlockFace.UP).getType());
    }

    void open(ItemStack... items) {
        // Wraps the items in a chest and fires an open event for Steve.
        StandInInventory chest = new StandInInventory(InventoryType.CHEST);
        chest.addItem(items);
        server.callEvent(new InventoryOpenEvent(player, chest));
    }

    @Test
    void openingChestConvertsUnmarkedHeadsForSurvivalPlayersWhileConversionIsOn() throws Exception {
        // With conversion on, only heads named without "Head #", "Legacy Head" or "Spawned Head"
        // are renamed from the template. Their lore gains the configured lines after "old", with
        // &7 turned into §7.
        start(config(true, false, null));
        ItemStack old = head("Alex");
        ItemStack numbered = head("Alex's Head #2");
        ItemStack legacy = head("Alex's Legacy Head");
        ItemStack spawned = head("Alex's Spawned Head");
        open(old, numbered, legacy, spawned);
        assertEquals("Alex's Legacy Head", name(old));
        assertEquals(List.of("old", "§7a", "§7b", "§7c"), old.getItemMeta().getLore());
        assertEquals("Alex's Head #2, Alex's Legacy Head, Alex's Spawned Head", name(numbered) + ", " + name(legacy) + ", " + name(spawned));
        ItemStack other = head("Alex");
        // Creative mode is expected to skip conversion. After restarting with conversion off,
        // neither opening nor clicking renames the head, which stays "Alex".
        player.gameMode = GameMode.CREATIVE;
        open(other);
        player.gameMode = GameMode.SURVIVAL;
        start(config(false, false, null));
        open(other);
        server.callEvent(new InventoryClickEvent(player, new StandInInventory(InventoryType.CHEST), other));
        assertEquals("Alex", name(other));
    }

    @Test
    void clickedHeadIsConvertedAndReportedToTheWebhookEvenWhenItFails() throws Exception {
        // The webhook answers 500, yet the head is still renamed and exactly one request is
        // posted.
        start(config(true, false, serve(500, "no")));
        ItemStack old = head("Alex");
        server.callEvent(new InventoryClickEvent(player, new StandInInventory(InventoryType.CHEST), old));
        assertEquals("Alex's Legacy Head", name(old));
        assertEquals(1, requests.size());
        JsonObject embed = JsonParser.parseString(requests.get(0)).getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject();
        assertEquals("Steve found a legacy head!", embed.getAsJsonObject("author").get("name").getAsString());
        assertTrue(embed.get("fields").toString().startsWith("[{\"name\":\"Changes:\",\"value\":\"**Alex's Head** -> **Alex's Legacy Head**\",\"inline\":true},"
                + "{\"name\":\"Location\",\"value\":\"`0 64 0`\",\"inline\":false}"));
    }

    @Test
    void headsInAnvilsAreRefusedUnlessBothSettingsAllowThem() throws Exception {
        // With allow-anvils false, placing a head in an anvil is cancelled. With both settings
        // true, it is allowed.
        start(config(true, false, null));
        assertTrue(cancelled(new InventoryClickEvent(player, new StandInInventory(InventoryType.ANVIL), head("Alex"))));
        start(config(true, true, null));
        assertFalse(cancelled(new InventoryClickEvent(player, new StandInInventory(InventoryType.ANVIL), head("Alex"))));
    }

    @Test
    void headsShowsVersionReloadsConfigAndOtherwiseGivesUsage() throws Exception {
        CraftersPlayerHeads plugin = start(null);
        // Three messages are expected in order: the version from plugin.yml, the reload note and
        // the usage text. In the usage, PluginCommand replaces <command> with the label "heads".
        server.dispatch(player, "heads");
        Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), "webhook: changed\n");
        server.dispatch(player, "heads reload");
        assertEquals("changed", plugin.getConfig().getString("webhook"));
        server.dispatch(player, "heads nonsense");
        assertEquals(List.of("§8[§aCrafters§8] §7CraftersPlayerHeads §fv1.0.0", "§8[§aCrafters§8] §7Config reloaded.", "/heads [reload]"), player.messages);
    }

    @Test
    void headGivesPlayersTheNamedHeadAndRefusesTheConsole() throws Exception {
        start(null);
        server.dispatch(player, "head Alex");
        // "head" without a name is expected to return false, so only the usage "/head <player>" is
        // sent and no second item is given.
        server.dispatch(player, "head");
        assertEquals("§eAlex's Spawned Head", player.inventory.items.get(0).getItemMeta().getDisplayName());
        assertEquals("Alex", ((SkullMeta) player.inventory.items.get(0).getItemMeta()).getOwningPlayer().getName());
        assertEquals(List.of("/head <player>"), player.messages);
        List<String> console = new ArrayList<>();
        // A lambda serves as a CommandSender that is not a Player, so it gets the refusal and
        // Steve's inventory keeps its one item.
        server.dispatch(console::add, "head Alex");
        assertEquals(List.of("§8[§aCrafters§8] §cOnly players can use this command."), console);
        assertEquals(1, player.inventory.items.size());
    }
}
