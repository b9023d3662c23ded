package params;

import service.ServiceResponse;
import utils.ResultCallback;

/**
 * Receives the parameters of an order warning (a service answer) and keeps them, so that a
 * warning dialog made later still gets them; it tells its runnable when they arrived or failed.
 */
public class ConfirmationParamsCallback implements ResultCallback<ServiceResponse> {
    private final Runnable m_onDone;
    private volatile ServiceResponse m_response;
    private volatile boolean m_failed;

    public ConfirmationParamsCallback(Runnable onDone) {
        m_onDone = onDone;
    }

    @Override
    public void onSuccess(ServiceResponse response) {
        m_response = response;
        m_onDone.run();
    }

    @Override
    public void onFailure(String reason) {
        m_failed = true;
        m_onDone.run();
    }

    public boolean failed() {
        return m_failed;
    }

    public ServiceResponse response() {
        return m_response;
    }
}
