package contract;

/** Gets the answer to a computation request (CacheInvalidator), or why it failed. */
public interface ResponseCallback {
    void onResponse(CriteriaFlowItem criteria);

    void onFail(String failedRequestMessage);
}
