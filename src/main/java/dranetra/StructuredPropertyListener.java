package dranetra;

import atws.shared.structuredproperty.StructuredPropertyResponse;

/**
 * Callback with one method for a structured property response and one for an error message.
 */
public interface StructuredPropertyListener {
    void onResponse(StructuredPropertyResponse structuredPropertyResponse);

    void onError(String errorMessage);
}
