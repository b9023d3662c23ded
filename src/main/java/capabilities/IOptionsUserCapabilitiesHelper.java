package capabilities;

/** A search that can ask for the options permission the user lacks (ImpactQueryContractActivity's custom redirects). */
public interface IOptionsUserCapabilitiesHelper {
    void requestOptionsPermission();
}
