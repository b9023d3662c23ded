package atws.activity.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.shared.app.BaseTwsPlatform;

/**
 * The entry of the welcome page (its app icon button leads to the login): the page's IB Key dialog
 * container shows only once the platform is ready, since the login it leads to needs it. It listens
 * for the platform's ready broadcast while the page lives and checks again when the page resumes.
 */
public class LorvaViaEntryPointController {
    private final Context m_context;
    private final FragmentManager m_fragmentManager;
    private final int m_containerId;
    private BroadcastReceiver m_receiver;

    public LorvaViaEntryPointController(Bundle savedInstanceState, Context context, FragmentManager fragmentManager, int containerId) {
        m_context = context;
        m_fragmentManager = fragmentManager;
        m_containerId = containerId;
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onResume();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(m_receiver, new IntentFilter("atws.app.service.PLATFORM_READY"));
        onResume();
    }

    public void onResume() {
        View container = m_context instanceof Activity ? ((Activity) m_context).findViewById(m_containerId) : null;
        if (container != null) {
            BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
            boolean ready = platform != null && platform.isReady() && !m_fragmentManager.isStateSaved();
            container.setVisibility(ready ? View.VISIBLE : View.GONE);
        }
    }

    public void unregisterReceiver2() {
        if (m_receiver != null) {
            LocalBroadcastManager.getInstance(m_context).unregisterReceiver(m_receiver);
            m_receiver = null;
        }
    }
}
