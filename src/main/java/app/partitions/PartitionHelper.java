/*
 * Shows a message on the read-only partition screen; also holds a static enabled flag, initially
 * false.
 */
package app.partitions;

import atws.activity.partitions.ReadOnlyPartitionActivity;

public abstract class PartitionHelper {

    public static void showMessage(String text) {
        ReadOnlyPartitionActivity.startForPartition(text);
    }

    public static boolean enabled = false;
}
