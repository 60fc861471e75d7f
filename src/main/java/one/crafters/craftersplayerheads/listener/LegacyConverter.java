/*
 * Rewrites the display name and lore of player heads that survival players come across, and can
 * report each rewrite to a Discord webhook. Inventory open and click events both pass heads to
 * convertLegacyHead, which edits the item meta in place and then builds and sends an embed.
 * Conversion flags, the anvil flag and the name and lore templates are read once, when the
 * listener is constructed. Webhook settings are read again on every conversion.
 */
package one.crafters.craftersplayerheads.listener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import one.crafters.craftersplayerheads.CraftersPlayerHeads;
import one.crafters.craftersplayerheads.utils.DiscordWebhook;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class LegacyConverter implements Listener {

    private String HEAD_URL = "https://mc-heads.net/avatar/";
    private CraftersPlayerHeads plugin = CraftersPlayerHeads.getInstance();
    /**
     * The plugin version is shown in each embed footer.
     */
    String currentversion = plugin.getDescription().getVersion();
    private DiscordWebhook webhook = plugin.getWebhook();
    /**
     * These values are copied when the listener is created, so a later config reload does not
     * change them.
     */
    private boolean legacyEnabled = plugin.getConfig().getBoolean("legacy-heads.convert-old-heads");
    private boolean anvilEnabled = plugin.getConfig().getBoolean("settings.allow-anvils");
    private String newHeadName = plugin.getConfig().getString("legacy-heads.new-head-name");
    private String lore1 = plugin.getConfig().getString("legacy-heads.lore.line1");
    private String lore2 = plugin.getConfig().getString("legacy-heads.lore.line2");
    private String lore3 = plugin.getConfig().getString("legacy-heads.lore.line3");

    /**
     * Both the item form and the wall-mounted block form count as player heads.
     */
    private boolean isPlayerHead(Material material) {
        return material == Material.PLAYER_HEAD || material == Material.PLAYER_WALL_HEAD;
    }

    /**
     * Returns null when the stack is null, has no meta, or its meta is not skull meta, so callers
     * must check for null.
     */
    private SkullMeta getSkullMeta(ItemStack itemStack) {
        if (itemStack != null && itemStack.hasItemMeta() && itemStack.getItemMeta() instanceof SkullMeta) {
            return (SkullMeta) itemStack.getItemMeta();
        }
        return null;
    }

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        Player player = (Player) event.getPlayer();
        Inventory inventory = event.getInventory();

        // Only survival players trigger conversion, and only when legacy conversion is enabled.
        if(legacyEnabled==true&&player.getGameMode()==GameMode.SURVIVAL){
            if (inventory.getType() == InventoryType.CHEST
                    || inventory.getType() == InventoryType.ANVIL
                    || inventory.getType() == InventoryType.SHULKER_BOX
                    || inventory.getType() == InventoryType.BARREL
                    || inventory.getType() == InventoryType.DISPENSER
                    || inventory.getType() == InventoryType.CRAFTING
                    || inventory.getType() == InventoryType.PLAYER
                    || inventory.getType() == InventoryType.HOPPER) {
                // Scans every slot of the opened inventory, not the player's own inventory, and
                // converts each head in place.
                ItemStack[] contents = inventory.getContents();
                for (ItemStack item : contents) {
                    if (item != null && isPlayerHead(item.getType())) {
                        convertLegacyHead(player, item);
                    }
                }
            }
        }else{
            return;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();

        // Blocks player heads in anvils when anvils or legacy conversion are disabled
        if (anvilEnabled == false || legacyEnabled == false) {
            // Cancels clicks on heads inside an anvil when either flag is off. If legacy
            // conversion is still on, the same clicked head is converted below even though the
            // click was cancelled.
            if (event.getInventory().getType() == InventoryType.ANVIL) {
                if (clickedItem != null && isPlayerHead(clickedItem.getType())) {
                    event.setCancelled(true);
                }
            }
        }

        if(legacyEnabled==true&&player.getGameMode()==GameMode.SURVIVAL) {
            // Unlike the open handler, this checks only the item form, not the wall form.
            if (clickedItem != null && clickedItem.getType() == Material.PLAYER_HEAD) {
                convertLegacyHead(player, clickedItem);
            }
        }else{
            return;
        }
    }

    private void convertLegacyHead(Player player, ItemStack headItem) {
        ItemMeta itemMeta = headItem.getItemMeta();
        String displayName = itemMeta.getDisplayName();
        SkullMeta skullMeta = getSkullMeta(headItem);
        // Heads without an owning player are skipped, so they never get a name built from
        // "{PLAYER}".
        if (skullMeta == null || skullMeta.getOwningPlayer() == null) {
            return;
        }
        String ownerName = skullMeta.getOwningPlayer().getName();
        List<String> lore = itemMeta.getLore();
        if (lore == null) {
            lore = new ArrayList<>();
        }

        // Names containing "Legacy", "#" or "Spawned " are left alone. A converted head is
        // processed again on a later event unless the new configured name contains one of these
        // markers.
        if (!displayName.contains("Legacy") && !displayName.contains("#") && !displayName.contains("Spawned ")) {
            String newDisplayName = ChatColor.translateAlternateColorCodes('&', newHeadName.replace("{PLAYER}", ownerName));
            itemMeta.setDisplayName(newDisplayName);
            lore.add(ChatColor.translateAlternateColorCodes('&', lore1));
            lore.add(ChatColor.translateAlternateColorCodes('&', lore2));
            lore.add(ChatColor.translateAlternateColorCodes('&', lore3));
            itemMeta.setLore(lore);
            // Lists the lore, including any earlier lines, as "[a, b, c]" with color codes
            // removed.
            String clearLore = ChatColor.stripColor(lore.toString());

            headItem.setItemMeta(itemMeta);

            String pDisplayname = player.getDisplayName();
            // Builds a possessive: "Alex" becomes "Alex's" and "James" becomes "James'".
            if (pDisplayname.endsWith("s")){
                pDisplayname = pDisplayname + "'";
            }else{
                pDisplayname = pDisplayname + "'s";
            }
            // The avatar URL is the fixed base plus the player's UUID.
            String avatarUrl = HEAD_URL + player.getUniqueId();
            String clearNewDisplayName = ChatColor.stripColor(newDisplayName);


            // Read on each call, so changes to the webhook settings apply after a reload.
            String webhookurl = plugin.getConfig().getString("webhook");
            boolean webhookEnabled = plugin.getConfig().getBoolean("webhook-enabled");

            if(webhookEnabled==true){
                // This local webhook hides the field of the same name, so the field is not used
                // here.
                DiscordWebhook webhook = new DiscordWebhook(webhookurl);
                // The author line removes two formatting codes and any "'s" from the player's
                // display name.
                webhook.addEmbed(new DiscordWebhook.EmbedObject()
                        .setAuthor(player.getDisplayName().replace("§4","").replace("§r","").replace("'s","") + " found a legacy head!", "", avatarUrl)
                        .setDescription("**" + pDisplayname.replace("§4","").replace("§r","") + "** found an unconverted legacy head, which has now been converted.")
                        .addField("Changes:","**" + ownerName + "'s Head** -> **" + clearNewDisplayName +"**" , true)
                        .addField("Location", "`" + player.getLocation().getBlockX() + " " + player.getLocation().getBlockY() + " " + player.getLocation().getBlockZ() + "`", false)
                        .addField("Lore", "```"+ clearLore +"```", false)
                        .setFooter("Crafters Book Actions | Version " + currentversion, ""));
                // A failed send is only printed. The head stays converted either way.
                try {
                    webhook.execute();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
