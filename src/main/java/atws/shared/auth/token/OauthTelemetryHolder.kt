package atws.shared.auth.token

import com.google.gson.annotations.SerializedName

/** The OAuth part of a login's telemetry event: the provider and the authorization it ran. */
class OauthTelemetryHolder(
    @SerializedName("provider")
    private val providerName: String?,
    @SerializedName("authorization_code")
    private val authorizationCode: String?,
    @SerializedName("authorization_id")
    private val authorizationId: String?
)
