/*
 * Adapts a TableModel to a fixed-column table shown in a RecyclerView. bindModel attaches the
 * adapter to the model and prepares it, and onUnbind copies the current rows into cachedRows
 * before detaching. getCurrentRows therefore serves live model rows while bound and the snapshot
 * afterwards. Row expansion goes through expandLogic and is posted to the UI thread. The host
 * doubles as the ExpandListener when it implements that interface.
 */
package atws.shared.ui.table;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import rows.RowSet;
import rows.TableRow;
import utils.Logger;

public abstract class FixedColumnTableAdapter extends BaseFixedColumnTableRowAdapter implements RequestBundles
{
	public TextView headerView;
	public final TableModel model;
	/**
	 * Snapshot of the model's rows taken at unbind, shown while the adapter is not bound.
	 */
	public RowSet cachedRows = new RowSet();
	public boolean bound;
	public final ExpandListener listener;
	public final TableHost tableHost;

	public FixedColumnTableAdapter(TableHost host, TableModel model, int fixedHeaderViewResourceId, int fixedHeaderHolderViewResourceId,
									  int fixedBodyTableRowLayout, TableLayout tableLayout )
	{
		super( host, fixedHeaderViewResourceId, fixedHeaderHolderViewResourceId, fixedBodyTableRowLayout, tableLayout );
		// A host that is not an ExpandListener gets NO_OP, which expandRow uses to skip posting
		// altogether.
		listener = (host instanceof ExpandListener) ? (ExpandListener)host : ExpandListener.NO_OP;
		tableHost = host;
		// A null model makes the subclass build one through createModel, which runs during
		// construction, before subclass fields are set.
		this.model = (model!= null) ? model : createModel( this );
	}

	public abstract TableModel createModel( FixedColumnTableAdapter adapter );

	public TableHost getHost()
	{
		return tableHost;
	}

	public RowSet getCurrentRows()
	{
		// Being bound requires both the local flag and the model naming this adapter as its bound
		// adapter; a model rebound to another adapter makes this one fall back to its snapshot.
		return isBoundToModel() ? model.getRowSet() : cachedRows;
	}

	public final void notifyRowsChanged()
	{
		expandLogic.notifyRows(getCurrentRows());
	}

	@Override
	public void onPreUpdate()
	{
		if( headerView != null ){
			headerView.setText( model.getHeaderText() );
		}
	}

	@Override
	public void refreshExpanded() {
		super.refreshRows();
	}

	@Override
	public void onBindDone() {

	}

	@Override
	public void showRow( TableRow row ) {
		super.showRow(row);
	}

	@Override
	public void showRowAt(int pos)
	{
		// pos indexes the sorted rows, not the model's order; a position off the rows (the header) shows none.
		if( pos >= 0 && pos < this.getSortedRows().size() )
			super.showRow( (TableRow) this.getSortedRows().get(pos) );
	}

	@Override
	public void showRows(int[] indexes)
	{
		// Each index goes through showRowAt, so out-of-range entries are skipped one by one.
		for( int i : indexes )
			showRowAt( i );
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// The RecyclerView is kept only while attached, and isRowVisible uses it.
		attachedView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		attachedView = null;
	}

	/** Whether the row at this sorted index is on screen in the list that shows this table. */
	@Override
	public boolean isRowVisible(int index) {
		RecyclerView view = attachedView;
		if (view == null || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
			return false;
		}
		LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
		// Both ends of the visible range are inclusive; with no attached view or a non-linear
		// layout manager every row counts as hidden.
		return index >= manager.findFirstVisibleItemPosition() && index <= manager.findLastVisibleItemPosition();
	}

	private RecyclerView attachedView;

	public void setExpandedAsync( boolean expand, int pos, Runnable action ) {
		//override
	}

	public boolean isBoundToModel(){
		return this.bound && model.getBoundAdapter() == this;
	}

	/** The adapter starts showing its model's rows. */
	public void initialize() {
		bindModel();
	}

	/** The adapter lets go of its model (the model itself stays). */
	@Override
	public void destroy() {
		// Unbinding only while still bound avoids overwriting the snapshot and detaching a model
		// that another adapter now holds.
		if (isBoundToModel()) {
			onUnbind();
		}
		super.destroy();
	}

	@Override
	public void bindModel(){
		// The flag is set before attach and prepare, so isBoundToModel can already be true while
		// the model prepares.
		bound = true;
		model.attach( this );
		model.prepare();
		Logger.debug( "Table model bind done", true );
	}

	public final void runExpandAction( final boolean expand, final int pos, Runnable action ) {
		setExpandedAsync( expand, pos, action );
	}

	public final void expandRowNow( final int pos ) {
		listener.onRowExpanded( pos );
	}

	public void onModelAttached() {
		bindModel();
	}

	public void onModelDetached() {
		onUnbind();
	}

	@Override
	public TableModel getModel() {
		return model;
	}

	public void postToModel( Runnable r ){
		model.post( r );
	}

	/** The fragment that shows the table; null when an activity does. */
	public Fragment getFragment() {
		// Only a FragmentHost yields a fragment; an ActivityHost gives null.
		return tableHost instanceof TableHost.FragmentHost ? ((TableHost.FragmentHost) tableHost).callbacks.getHostFragment() : null;
	}

	public boolean isFragmentAttached() {
		Fragment fragment = getFragment();
		return fragment != null && fragment.isAdded();
	}

	/** The screen that shows the table: its fragment (the host itself when it is one), or its activity. */
	public Object getOwner() {
		Fragment fragment = getFragment();
		// Prefers the host's fragment, then the host itself if it is a Fragment, and finally the
		// host's activity.
		return fragment != null ? fragment : tableHost instanceof Fragment ? tableHost : tableHost.getActivity();
	}

	public boolean isActivityAttached() {
		Activity activity = tableHost.getActivity();
		return activity != null && !activity.isFinishing();
	}

	/** Runs the action later on the UI thread, after what runs there now. */
	public void postAction(Runnable action) {
		// The action is queued on the main looper even when the caller is already on the UI
		// thread.
		new Handler(Looper.getMainLooper()).post(action);
	}

	public void setHeaderView( TextView headerText ){
		this.headerView = headerText;
		// The header shows the model's header text at once; a null view here throws, and
		// onPreUpdate later refreshes the text only when the view is non-null.
		headerView.setText(model.getHeaderText());
	}

	@Override
	public void onUnbind(){
		// The copy is taken while still bound, so getCurrentRows returns the model's rows; the
		// flag is cleared and the model detached only afterwards.
		cachedRows.clear();
		cachedRows.addAll(getCurrentRows());
		bound = false;
		model.attach( null );
		Logger.debug( "Table model unbind done", true );
	}

	@Override
	public void onExpandedKeyDeleted()
	{
		if(ExpandLogic.isActive(expandLogic))
		{
			// A failed post is only logged, and the rows are not notified.
			if( !postOnUi( this::notifyRowsChanged )){
				Logger.warn( "BaseFixedColumnTableModelAdapter.fireExpandedKeyDeleted() runOnUiThread failed. on " + this);
			}
		}
	}

	@Override
	public void bindRow(RecordRow row) {
		expandLogic.bindRows(row, getSortedRows(), tableHost);
	}

	@Override
	public void expandRow(final int position){
		// Without a real listener nothing is posted.
		if(listener == ExpandListener.NO_OP) return;
		postOnUi(() -> expandRowNow( position ));
	}

	@Override
	public void runExpandActionAsync(boolean expand, int index, Runnable action) {
		postOnUi(() -> runExpandAction( expand, index, action ));
	}

	@Override
	public void notifyExpandLogic(String key) {
		if(ExpandLogic.isActive(expandLogic)){
			expandLogic.notifyExpanded(key, getCurrentRows());
		}
	}

	@Override
	public List getRows() {
		return this.getCurrentRows();
	}
}
