package atws.activity.feedback;

import androidx.fragment.app.FragmentActivity;

/**
 * Starts the user's feedback on a screen: the feedback sheet, told which screen it is about.
 */
public class FeedbackHelper {

    private final FragmentActivity m_activity;

    public FeedbackHelper(FragmentActivity activity) {
        m_activity = activity;
    }

    public void startFeedback(String screenName) {
        FeedbackBottomSheet.present(m_activity.getSupportFragmentManager(), screenName);
    }
}
