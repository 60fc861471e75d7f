// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's, it carries no player or bucket and cannot be cancelled.
 */
public class PlayerBucketEmptyEvent extends Event {

    private final Block blockClicked;
    private final BlockFace blockFace;

    public PlayerBucketEmptyEvent(Block blockClicked, BlockFace blockFace) {
        this.blockClicked = blockClicked;
        this.blockFace = blockFace;
    }

    public Block getBlockClicked() {
        return blockClicked;
    }

    public BlockFace getBlockFace() {
        return blockFace;
    }
}
