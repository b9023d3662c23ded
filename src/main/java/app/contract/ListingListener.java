package app.contract;

import utils.StringList;

/**
 * Hears the answer to a listing request (ListingHandler): the security types and exchanges that
 * the contract is listed in (null when the reply names none), or the server's error text.
 */
public interface ListingListener {
    void onResult(StringList secTypes, StringList exchanges);

    void onError(String error);
}
