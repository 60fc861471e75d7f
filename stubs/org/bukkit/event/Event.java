// Stand-in for the Bukkit API.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    // The real API has these on each cancellable event; they are kept here once for all of them.
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
