/*
 * Shows a contract record in a fragment activity and supplies the action bar configuration used
 * for records.
 */
package app.navigation;

import androidx.fragment.app.FragmentActivity;

import columns.ActionBarConfig;

import control.Record;

/**
 * Interface for record dialog operations.
 */
public interface RecordDialogs {

  ActionBarConfig getRecordData();

  void showRecord(FragmentActivity activity, Record record);
}
