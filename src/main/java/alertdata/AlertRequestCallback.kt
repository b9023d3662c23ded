package alertdata

/** Is told whether an alert request (AlertStatusRequest, alerts.DeleteAlertRequest) went through. */
interface AlertRequestCallback {
    fun onSuccess()

    fun onFailure()
}
