// Stand-in for the Bukkit API.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    // Kept once here for the cancellable events.
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
