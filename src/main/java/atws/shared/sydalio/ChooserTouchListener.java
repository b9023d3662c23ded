package atws.shared.sydalio;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Touch listener of a table row's view: a touch that ends on the row reports the list that holds
 * the row and the row's position in it. The touch goes on to the view (false).
 */
public abstract class ChooserTouchListener implements View.OnTouchListener {

    public abstract void onTouchRow(ListView listView, int position);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            View row = view;
            ViewParent parent = view.getParent();
            while (parent instanceof View && !(parent instanceof ListView)) {
                row = (View) parent;
                parent = parent.getParent();
            }
            if (parent instanceof ListView) {
                ListView listView = (ListView) parent;
                int position = listView.getPositionForView(row);
                if (position != AdapterView.INVALID_POSITION) {
                    onTouchRow(listView, position);
                }
            }
        }
        return false;
    }
}
