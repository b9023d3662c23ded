package control;

import portfolio.ChooserHolder;

/** A record listener that also needs the partition (per account) fields of the position. */
public interface PartitionedRecordListener extends RecordListener {
    ChooserHolder getPartitionFlags();
}
