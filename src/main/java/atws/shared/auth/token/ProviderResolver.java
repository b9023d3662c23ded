package atws.shared.auth.token;

import oauth.AuthParams;

/** Which OAuth provider an authorization goes to: the provider of the login's region. */
public final class ProviderResolver {
    public static final ProviderResolver instance = new ProviderResolver();

    public Provider resolve(AuthParams params) {
        return new Provider(params.region());
    }

    /** The provider of a region. */
    public static final class Provider {
        private final DhAuthRegion m_region;

        Provider(DhAuthRegion region) {
            m_region = region;
        }

        /**
         * Its name in the authorization request: the region's id; the partner's production
         * environment signs in with the partner's own provider. Whether the provider sends the user
         * back to the app (redirect) doesn't change the provider.
         */
        public String providerName(boolean redirectEnabled, boolean partnerProd) {
            return partnerProd ? "hsbc" : m_region.regionId();
        }
    }
}
