/*
 * Registers this plugin's listeners and the two command executors when the server enables it, and
 * starts an update check. It also keeps player heads from being moved by pistons or water, from
 * being placed against water, and from surviving a bucket emptied onto them. On each player death
 * it adds a head item to the drops, with lore describing the death. With no player killer the lore
 * uses the server death message; with a killer it rewrites known phrases and names the killer's
 * held item. Tags in that item's name hide the killer's identity or the coordinates.
 */
package one.crafters.craftersplayerheads;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.crafters.craftersplayerheads.commands.BaseCommand;
import one.crafters.craftersplayerheads.commands.Head;
import one.crafters.craftersplayerheads.listener.LegacyConverter;
import one.crafters.craftersplayerheads.utils.DiscordWebhook;
import one.crafters.craftersplayerheads.utils.MetricsLite;
import one.crafters.craftersplayerheads.utils.UpdateChecker;

import org.apache.commons.lang3.text.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftersPlayerHeads extends JavaPlugin implements Listener {

    /**
     * Assigned at the start of onEnable; getInstance returns null until then.
     */
    private static CraftersPlayerHeads PLUGIN;

    /**
     * Reads the current config value on each call and builds a new webhook object, so nothing is
     * cached between calls.
     */
    public DiscordWebhook getWebhook() {
        return new DiscordWebhook(getConfig().getString("webhook", ""));
    }

    public static CraftersPlayerHeads getInstance() {
        return PLUGIN;
    }

    @Override
    public void onEnable() {
        // Set first so that the update-check callback below, which logs through PLUGIN, and
        // anything else created here can reach the instance.
        PLUGIN = this;

        // Writes the bundled config only when none exists yet, so getConfig reads in getWebhook
        // find the expected keys.
        saveDefaultConfig();

        getServer().getPluginManager().registerEvents(this, this);

        int pluginId = 20044;

        // Built only for its constructor's side effects; the local is never read, hence the
        // suppression.
        @SuppressWarnings("unused")
        MetricsLite metrics = new MetricsLite(this, pluginId);
        
        getServer().getPluginManager().registerEvents(new LegacyConverter(), this);

        // Both commands must be declared in plugin.yml, since getCommand returns null for an
        // undeclared command and setExecutor would then throw.
        getCommand("heads").setExecutor(new BaseCommand(this));
        getCommand("head").setExecutor(new Head());

        // Only a case-insensitive exact match with the fetched string counts as current; any other
        // value takes the outdated branch.
        new UpdateChecker(this, 113214).getLatestVersion(version -> {
            String currentversion = this.getDescription().getVersion();
            if (currentversion.equalsIgnoreCase(version)) {
                PLUGIN.getLogger().info("Plugin is running the latest version! (" + version + ")");
            } else {
                PLUGIN.getLogger().info("Your version (" + currentversion + ") is outdated! Please download the latest version of Crafter's Player Heads (" + version + ")");
                PLUGIN.getLogger().info("https://downloads.example/playerheads/");
            }
        });
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Only operators get the notice, and each operator join starts a fresh check.
        if (event.getPlayer().isOp()) {
            new UpdateChecker(this, 113214).getLatestVersion(version -> {
                String currentVersion = this.getDescription().getVersion();
                if (!currentVersion.equalsIgnoreCase(version)) {
                    // Blank lines before and after set the three notice lines apart in chat.
                    event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
                    event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "&8[&aCrafters&8] &7Player Heads is &coutdated&7!"));
                    event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "&bhttps://downloads.example/playerheads/latest/"));
                    event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', ""));
                }
            });
        }
    }

    /**
     * Covers both the floor and the wall variant, which are separate materials.
     */
    private boolean isPlayerHead(Material material) {
        return material == Material.PLAYER_HEAD || material == Material.PLAYER_WALL_HEAD;
    }

    /**
     * Produces "<Month> <day><suffix>, <year>" at a fixed -05:00 offset, whatever the server's
     * zone. For day 22, 22 % 10 is 2, giving "nd"; for day 12 the 11–13 rule gives "th".
     */
    private String formatInstant(Instant instant) {
        // Define a formatter for the desired output format (Month Day, Year format)
        DateTimeFormatter dayFormatter = DateTimeFormatter.ofPattern("MMMM d").withZone(ZoneId.of("-05:00"));
        DateTimeFormatter yearFormatter = DateTimeFormatter.ofPattern("yyyy").withZone(ZoneId.of("-05:00"));

        // Convert Instant to ZonedDateTime
        ZonedDateTime zonedDateTime = instant.atZone(ZoneId.of("-05:00"));

        // Calculate the suffix based on the day of the month
        int day = zonedDateTime.getDayOfMonth();

        String suffix;
        // Days 11, 12 and 13 take "th" even though their last digits are 1, 2 and 3.
        if (day >= 11 && day <= 13) {
            suffix = "th";
        } else {
            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }
        }

        // Format the components separately and then combine them
        String formattedDay = zonedDateTime.format(dayFormatter);
        String formattedYear = zonedDateTime.format(yearFormatter);

        // Combine the formatted components with the suffix
        return formattedDay + suffix + ChatColor.translateAlternateColorCodes('&', "&f,&e ") + formattedYear;
    }

    private String getFormattedBlockName(Material material) {
        // Turns an enum name into title case, e.g. DIAMOND_SWORD becomes "Diamond Sword" and AIR
        // becomes "Air", which the death handler later shows as bare fists.
        return WordUtils.capitalizeFully(material.name().replace("_", " "));
    }

    // Handles null items and items without a display name
    private String getWeaponNickname(ItemStack item) {
        String weaponNickname = "";
        if (item != null && item.hasItemMeta()) {
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta.hasDisplayName()) {
                weaponNickname = itemMeta.getDisplayName();
            }
        }
        // Callers test this result with isEmpty to choose between showing a custom name and
        // showing the material name.
        return weaponNickname;
    }

    // Cancel pistons from pushing player heads
    @EventHandler
    public void onPistonExtend(BlockPistonExtendEvent event) {
        // If any block in the push list is a head, the whole push is cancelled, so no block moves
        // at all.
        for (Block block : event.getBlocks()) {
            if (isPlayerHead(block.getType())) {
                event.setCancelled(true); // Cancel the piston extend event
                return;
            }
        }
    }

    // Cancel water from flowing
    @EventHandler
    public void onBlockFromTo(BlockFromToEvent event) {
        Material sourceBlockType = event.getBlock().getType();
        Material destinationBlockType = event.getToBlock().getType();
        // Only a water source is checked; either head variant counts as the destination.
        if (sourceBlockType == Material.WATER && (destinationBlockType == Material.PLAYER_HEAD || destinationBlockType == Material.PLAYER_WALL_HEAD)) {
            event.setCancelled(true); // Cancel the water from flowing
        }
    }


    // Cancel placing player heads while looking at water
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        Block block = player.getTargetBlock(null, 5); // Get the block the player is looking at
        // Any interaction while holding a head item and sighting water is cancelled, not only
        // placement.
        if (event.getMaterial() == Material.PLAYER_HEAD && block.getType() == Material.WATER) {
            event.setCancelled(true); // Cancel the event
        }
    }

    // Remove a player head where a bucket is emptied
    @EventHandler
    public void onPlayerBucketEmpty(PlayerBucketEmptyEvent event) {
        // The emptied liquid lands on the neighbour of the clicked block on the clicked face, so
        // that is the block checked.
        Block targetBlock = event.getBlockClicked().getRelative(event.getBlockFace());
        if (isPlayerHead(targetBlock.getType())) {
            // Setting the block to air removes the head without dropping it as an item.
            targetBlock.setType(Material.AIR);
        }
    }


    /**
     * Builds one head per death. The no-killer branch returns early; the killer branch after it
     * adds the weapon, killer and optional hiding tags.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {


        Player victim = event.getEntity();
        // Null when no player is credited with the kill, which selects the simpler branch below.
        Player killer = victim.getKiller();

        if (killer == null) {

            ItemStack playerHead = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta skullMeta = (SkullMeta) playerHead.getItemMeta();
            skullMeta.setOwningPlayer(victim);

            // Get and format player name
            String displayName = victim.getName();

            // Forms the possessive, e.g. "Alex" becomes "Alex's" and "James" becomes "James'".
            // Only a lowercase final s counts.
            if (displayName.endsWith("s")) {
                displayName += "'";
            } else {
                displayName += "'s";
            }

            // With 4 deaths stored in the statistic, this head is numbered #5.
            int currentdeaths = victim.getStatistic(Statistic.DEATHS) + 1;
            String deathMessage = event.getDeathMessage();
            // Uses the victim's block coordinates; the killer branch uses the killer's position
            // instead.
            String coords = ChatColor.translateAlternateColorCodes('&', victim.getLocation().getBlockX() + "&f, &e" + victim.getLocation().getBlockY() + "&f, &e" + victim.getLocation().getBlockZ());

            // For example "Alex's Head #5" in yellow.
            String finalDisplayName = ChatColor.translateAlternateColorCodes('&', "&e" + displayName + " Head #" + currentdeaths);
            skullMeta.setDisplayName(finalDisplayName);


            String victimNamePrefix = victim.getName() + " ";
            // Strips the victim's name and the space after it ("Alex ") from the server death
            // message so that the rest reads after "Dropped after".
            String modifiedDeathMessage = deathMessage.replace(victimNamePrefix, "");
            String line1 = ChatColor.translateAlternateColorCodes('&', "&fDropped after &f" + modifiedDeathMessage);

            String line2 = ChatColor.translateAlternateColorCodes('&', "&fon &e" + formatInstant(Instant.now()) + "&f at &e" + coords + "&f.");

            // An empty lore line separating the description from the number and UUID lines.
            String line3 = ChatColor.translateAlternateColorCodes('&', "");

            String line4 = ChatColor.translateAlternateColorCodes('&', "&8☠ " + currentdeaths);

            String line5 = ChatColor.translateAlternateColorCodes('&', "&8" + victim.getUniqueId());


            // add to lore
            List<String> lore = new ArrayList<>();
            lore.add(line1);
            lore.add(line2);
            lore.add(line3);
            lore.add(line4);
            lore.add(line5);

            // Set the lore, update head, and add to drops
            skullMeta.setLore(lore);
            playerHead.setItemMeta(skullMeta);
            event.getDrops().add(playerHead);

            // Keeps the killer branch from adding a second head.
            return;
        }

        ItemStack playerHead = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta skullMeta = (SkullMeta) playerHead.getItemMeta();
        skullMeta.setOwningPlayer(victim);

        // Get and format player name
        String displayName = victim.getName();

        if (displayName.endsWith("s")) {
            displayName += "'";
        } else {
            displayName += "'s";
        }

        int currentdeaths = victim.getStatistic(Statistic.DEATHS) + 1;
        // Whatever the killer holds in the main hand when the event fires, even if the kill came
        // another way.
        ItemStack weaponItem = killer.getInventory().getItemInMainHand();
        String weaponBlockName = getFormattedBlockName(weaponItem.getType());
        String weaponNickname = getWeaponNickname(weaponItem);
        String deathMessage = event.getDeathMessage();
        // Stays the full server death message, after a space, when no mapped phrase is found.
        String deathCause = "&f " + deathMessage;
        // Coordinates here are the killer's position, not the victim's.
        String coords = ChatColor.translateAlternateColorCodes('&', killer.getLocation().getBlockX() + "&f, &e" + killer.getLocation().getBlockY() + "&f, &e" + killer.getLocation().getBlockZ());
        String killername = killer.getName();

        // Get player UUIDS
        String killeruuid = killer.getUniqueId().toString();

        // A name containing "-anonymous" swaps the killer name and UUID for fixed placeholder text
        // in the &k scrambled format, so neither reads in the lore.
        if (weaponNickname.contains("-anonymous")) {
            killername = "&e&kusername";
            killeruuid = "&8&k1b2c3d4e-5f60-4a7b-8c9d-0e1f2a3b4c5d";

        }

        // Display name of the victim's head
        String finalDisplayName = ChatColor.translateAlternateColorCodes('&', "&e" + displayName + " Head #" + currentdeaths);
        skullMeta.setDisplayName(finalDisplayName);

        // Create a map of death causes and their user-friendly messages
        Map<String, String> deathCauseMappings = new HashMap<>();
        deathCauseMappings.put("slain", "killed");
        deathCauseMappings.put("cactus", "pushed into a cactus");
        deathCauseMappings.put("drowned", "held drowned");
        deathCauseMappings.put("dehydration", "dried out");
        deathCauseMappings.put("kinetic energy", "flung");
        deathCauseMappings.put("blown up", "blew up");
        deathCauseMappings.put("hit the ground too hard", "threw from high up");
        deathCauseMappings.put("doomed to fall by", "pushed");
        deathCauseMappings.put("was impaled on a stalagmite", "pushed onto a stalagmite");
        deathCauseMappings.put("walked into fire while fighting", "pushed into a fire");
        deathCauseMappings.put("burned to a crisp while fighting", "made a crisp out of");
        deathCauseMappings.put("went off with a bang due to a firework fired", "shot a firework at");
        deathCauseMappings.put("swim in lava to escape", "burned");
        deathCauseMappings.put("struck by lightning", "used lightning on");
        deathCauseMappings.put("walked into the danger zone due", "pushed into the danger zone");
        deathCauseMappings.put("killed by magic while trying to escape", "got lucky and magic killed");
        deathCauseMappings.put("using magic", "used magic on");
        deathCauseMappings.put("frozen to death", "froze to death");
        deathCauseMappings.put("was shot by", "shot");
        deathCauseMappings.put("was pummeled", "pummeled to death");
        deathCauseMappings.put("starved to death while fighting", "made starve to death");
        deathCauseMappings.put("was squashed by", "squashed");
        deathCauseMappings.put("was poked to death by a sweet berry bush while trying to escape", "pushed into a prickly bush");
        deathCauseMappings.put("was impaled by", "impaled");
        deathCauseMappings.put("died because of", "caused to die");

        // Search for death causes in the deathMessage and choose the appropriate death message
        for (Map.Entry<String, String> entry : deathCauseMappings.entrySet()) {
            if (deathMessage.contains(entry.getKey())) {
                deathCause = ChatColor.translateAlternateColorCodes('&', "&f " + entry.getValue() + " &7" + victim.getName());
                break;
            }
        }


        // Create and set the lore for the player head
        String line1 = ChatColor.translateAlternateColorCodes('&', "&fDropped after &c" + killername + deathCause);
        // Ends with a space because the location text is appended below.
        String line2 = ChatColor.translateAlternateColorCodes('&', "&fon &e" + formatInstant(Instant.now()) + "&f ");
        String line3 = ChatColor.translateAlternateColorCodes('&', "&fwith their ");
        String line4 = ChatColor.translateAlternateColorCodes('&', "");
        String line5 = ChatColor.translateAlternateColorCodes('&', "&8☠ " + currentdeaths);
        String line6 = ChatColor.translateAlternateColorCodes('&', "&8" + killeruuid);
        String line7 = ChatColor.translateAlternateColorCodes('&', "&8" + victim.getUniqueId());

        // A named weapon shows its name in quotes and adds the material to the death-count line;
        // an unnamed one shows only the material.
        if (!weaponNickname.isEmpty()) {

            line3 += ChatColor.translateAlternateColorCodes('&', "&f''&b&o" + weaponNickname + "&f.''");
            line5 += ChatColor.translateAlternateColorCodes('&', "&8 | " + weaponBlockName);

        } else {

            // Any "Air" in the material name becomes "bare fists", so an empty hand reads "with
            // their bare fists."
            line3 += ChatColor.translateAlternateColorCodes('&', "&b" + weaponBlockName.replace("Air", "bare fists") + "&f.");

        }

        // A name containing "-hidden" replaces the coordinates with fixed scrambled text instead
        // of the killer's position.
        if (weaponNickname.contains("-hidden")) {
            line2 += ChatColor.translateAlternateColorCodes('&', "&fat &e&k892&f, &e&k24&f, &e&k948");
        } else {
            line2 += ChatColor.translateAlternateColorCodes('&', "&fat &e" + coords);
        }


        List<String> lore = new ArrayList<>();
        lore.add(line1);
        lore.add(line2);
        lore.add(line3.replace(" -hidden", "").replace(" -anonymous", ""));
        lore.add(line4);
        lore.add(line5.replace(" -hidden", "").replace(" -anonymous", ""));
        // The killer's UUID, or the placeholder when anonymous, comes before the victim's UUID.
        lore.add(line6);
        lore.add(line7);
        skullMeta.setLore(lore);
        playerHead.setItemMeta(skullMeta);
        // Added to the drops so it falls with the victim's items at the death location.
        event.getDrops().add(playerHead);

    }
}
