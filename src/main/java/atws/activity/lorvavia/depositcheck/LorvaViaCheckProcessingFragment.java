/*
 * Shows deposit processing as two steps, updating the recognition model and scanning the check.
 * Each step is a StepView holding its state and, once bound, its views. Callers may set states
 * before the view exists: StepView keeps the state and applies it in bind. The states are saved as
 * enum ordinals and restored in onCreateGuarded2, so a recreated screen shows the same progress.
 */
package atws.activity.lorvavia.depositcheck;

import atws.app.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import atws.activity.lorvavia.LorvaViaBaseFragment;

public class LorvaViaCheckProcessingFragment extends LorvaViaBaseFragment {

    public final StepView m_updatingStep = new StepView(R.string.UPDATING_RECOGNITION_MODEL);
    public final StepView m_scanningStep = new StepView(R.string.SCANNING_YOUR_CHECK);

    public void setScanningState(StepState scanningState) {
        m_scanningStep.setState(scanningState);
    }

    public void setUpdatingState(StepState updatingState) {
        m_updatingStep.setState(updatingState);
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        super.onCreateGuarded2(savedInstanceState);
        if (savedInstanceState != null) {
            // The ordinal indexes StepState.values(), so IN_PROGRESS saved as 1 comes back as
            // IN_PROGRESS. A missing key falls back to the current state.
            StepState updatingState = StepState.values()[savedInstanceState.getInt("LorvaViaCheckProcessingFragment.updatingState", m_updatingStep.getState().ordinal())];
            m_updatingStep.setState(updatingState);
            StepState scanningState = StepState.values()[savedInstanceState.getInt("LorvaViaCheckProcessingFragment.scanningState", m_scanningStep.getState().ordinal())];
            m_scanningStep.setState(scanningState);
        }
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_lorvavia_checkdeposit_progress, container, false);

        m_updatingStep.bind(root.findViewById(R.id.updating_step));
        m_scanningStep.bind(root.findViewById(R.id.scanning_step));
        return root;
    }

    @Override
    public void onSaveState(Bundle outBundle) {
        super.onSaveState(outBundle);
        outBundle.putInt("LorvaViaCheckProcessingFragment.updatingState", m_updatingStep.getState().ordinal());
        outBundle.putInt("LorvaViaCheckProcessingFragment.scanningState", m_scanningStep.getState().ordinal());
    }

    /**
     * This object is a final field of the fragment, so its state outlives the views; bind attaches
     * a new layout each time the view is created.
     */
    public static class StepView {

        public final int titleResId;
        public View root;
        public TextView titleView;
        public ViewFlipper flipper;
        public StepState state;

        public StepView(int titleResId) {
            this.titleResId = titleResId;
            state = StepState.SCHEDULED;
        }

        /**
         * This method needs bind to have run, since it uses root, flipper and titleView.
         */
        public final void refresh() {
            switch (state) {
                case SCHEDULED:
                    // INVISIBLE hides the step but keeps its space in the layout, unlike GONE.
                    root.setVisibility(View.INVISIBLE);
                    break;
                case IN_PROGRESS:
                    root.setVisibility(View.VISIBLE);
                    // The in-progress and completed states differ only in the flipper child and
                    // the title's activated flag.
                    flipper.setDisplayedChild(1);
                    titleView.setActivated(true);
                    break;
                case COMPLETED:
                    root.setVisibility(View.VISIBLE);
                    flipper.setDisplayedChild(0);
                    titleView.setActivated(false);
                    break;
            }
        }

        public StepState getState() {
            return state;
        }

        public void setState(StepState state) {
            this.state = state;
            // Before bind, titleView is null, so only the state is stored.
            if (titleView != null) {
                refresh();
            }
        }

        public void bind(View stepRoot) {
            this.root = stepRoot;
            titleView = stepRoot.findViewById(R.id.step_title);
            titleView.setText(titleResId);
            flipper = stepRoot.findViewById(R.id.status_icon_switch);
            // The state set before binding is shown at once.
            refresh();
        }
    }

    /**
     * Saved state stores these ordinals, so the order of the values decides how saved bundles are
     * read.
     */
    public enum StepState {
        SCHEDULED, IN_PROGRESS, COMPLETED
    }
}
