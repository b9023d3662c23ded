/*
 * An item run through a StatefulItemsQueue. The queue calls startIfReady, which fires onStart when
 * transitionTo(1L) succeeds. proceed runs onExecute and then done, which fires onDone and removes
 * the item from its queue so the next item can start.
 */
package utils;

import common.AbstractItem;

public abstract class StatefulItem extends AbstractItem {
    public StatefulItemsQueue queue;

    public abstract void onStart();

    public abstract void onDone();

    /** The item's work once it may go on; the item is done after it. */
    public abstract void onExecute();

    public void proceed() {
        onExecute();
        done();
    }

    public void done() {
        if (transitionTo(2L)) {
            onDone();
            StatefulItemsQueue queue = this.queue;
            if (queue != null) {
                queue.remove(this);
            }
        }
    }

    public void setQueue(StatefulItemsQueue queue) {
        this.queue = queue;
    }

    public void startIfReady() {
        if (transitionTo(1L)) {
            onStart();
        }
    }
}
