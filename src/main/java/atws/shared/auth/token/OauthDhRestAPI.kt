/*
 * Runs a three-step sign-in against a REST service. startAuthentication posts to the
 * authorizations path, and AuthHandler hands the returned URL and id to
 * Callback.onAuthorizationReady. linkAuthorization then posts the authorization code to the
 * userinfo path; UserinfoHandler reads the user name and Diffie-Hellman parameters, computes the
 * client values in DhHelper and calls sendSession. SessionsHandler finally uses the stored
 * DhResult to report an encrypted shared key and user name. Handlers share the outer providerName,
 * dhResult and telemetryHolder fields, so the steps must run in this order on one instance.
 */
package atws.shared.auth.token

import android.os.Build
import atws.shared.app.BaseTwsPlatform
import atws.shared.persistent.DevUrls
import atws.shared.persistent.PersistentSettings
import atws.shared.util.BaseUIUtil
import com.connection.auth2.ByteUtils
import com.connection.auth2.LogFlags
import com.connection.auth2.SessionToken
import com.google.gson.GsonBuilder
import common.SecretKeyHolder
import common.StringUtils
import control.LoginTelemetryDataHolder
import crypto.DigestUtils
import http.HttpQueue
import http.HttpRequest
import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom
import session.LoginSession
import app.navigation.ServiceLocator
import oauth.AuthParams
import org.json.JSONObject
import profiling.LogSanitizer as SensitiveDataMasker
import utils.AppSession
import utils.Logger
import utils.CodecUtils
import utils.ResultCallback
import utils.Services
import utils.SimulationFlag
import utils.TaggedLogger

/**
 * Callers must call startAuthentication before linkAuthorization; the Sessions step is started
 * only from UserinfoHandler, never directly.
 */
class OauthDhRestAPI(
    private val redirectEnabled: Boolean,
    private val callback: Callback
) {

    /**
     * One handler per request type; each keeps the outer instance's state reachable because they
     * are inner classes.
     */
    private val authHandler = AuthHandler(RequestType.Authentication, callback)
    private val userinfoHandler = UserinfoHandler(RequestType.Userinfo, callback)
    private val sessionsHandler = SessionsHandler(RequestType.Sessions, callback)
    /**
     * Written by UserinfoHandler after it calls sendSession and read by SessionsHandler; when it
     * is still null there, the Sessions step reports an internal error instead of a session.
     */
    private var dhResult: DhResult? = null
    /**
     * Set in startAuthentication; while null, sendTelemetry does nothing and failures record no
     * telemetry error.
     */
    private var telemetryHolder: LoginTelemetryDataHolder? = null
    /**
     * Cleared at the start of each authentication and later filled from the Authentication
     * response, so linkAuthorization reuses the server's provider name.
     */
    private var providerName: String? = null

    interface Callback {

        fun onAuthorizationReady(authorizationUrl: String, authorizationId: String)

        fun onSessionEstablished(encryptedSharedKeyHex: String, encryptedUserId: String)

        fun onError(error: String)

        fun onRequestStarted(req: RequestType)
    }

    companion object {
        private val log = TaggedLogger("OauthDhRestAPI.")
        /**
         * Public network uses a non-empty custom base URL when one is configured, else the
         * built-in public one; otherwise a fixed development host is used.
         */
        fun baseUrl(): String = if (PersistentSettings.instance.isPublicNetwork) {
            val customUrl = DevUrls.customBaseUrl()
            if (customUrl != null && StringUtils.isNotEmpty(customUrl)) customUrl
            else "https://api.auth.example/auth.web/api/v1"
        } else "http://devhost.example:19192/auth.core/api/v1"
    }

    /**
     * Case-insensitive match of the stored environment setting against a fixed label; the result
     * feeds provider-name resolution.
     */
    private fun isHsbcProd(): Boolean {
        return Logger.equalsIgnoreCase(PersistentSettings.instance.getHsbcEnvironment(), "hsbc-prod")
    }

    /**
     * A non-empty cached name wins. An Authentication response without "providerName" caches ""
     * through optString, so the name is resolved again from params.
     */
    private fun resolveProviderName(params: AuthParams): String? {
        if (StringUtils.isNotEmpty(providerName)) {
            return providerName
        }
        return ProviderResolver.instance.resolve(params).providerName(redirectEnabled, isHsbcProd())
    }

    private fun redirectUri(): String? {
        return if (redirectEnabled) "comexampletradingapp://entertk/" else null
    }

    /**
     * The JSON payload carries the provider name plus the code and id last stored in
     * userinfoHandler, so it is null-filled before linkAuthorization runs.
     */
    fun sendTelemetry(isSuccess: Boolean) {
        telemetryHolder?.also {
            val payload: String = GsonBuilder().create().toJson(OauthTelemetryHolder(providerName, userinfoHandler.authorizationCode(), userinfoHandler.authorizationId()))
            Services.current().postTelemetry(it.withOauthData(payload), isSuccess, baseUrl())
        }
    }

    fun startAuthentication(params: AuthParams) {
        // Resetting first makes resolveProviderName consult ProviderResolver instead of a name
        // left from an earlier attempt.
        providerName = null
        telemetryHolder = Services.current().telemetryHolder()
        // JSONObject.put with a null value removes the key, so an unresolved provider name is
        // simply absent from the request.
        val json = JSONObject().put("providerName", resolveProviderName(params))
        val redirectUri: String? = redirectUri()
        if (redirectUri != null) {
            json.put("redirectUri", redirectUri)
        }
        // Device metadata; the hardware field is brand and model, each sanitized, joined by a
        // comma.
        val meta = JSONObject().also {
            val app = AppSession.instance()
            it.put("deviceInfo", app.getHardwareInfo())
            it.put("appVersion", app.getVersion())
            it.put("os", app.osName())
            it.put("hardware", StringUtils.sanitize(Build.BRAND) + "," + StringUtils.sanitize(Build.MODEL))
        }
        json.put("clientMetadata", meta)
        json.put("platform", "aos")
        sendRequest(RequestType.Authentication, json, authHandler)
    }

    /**
     * "B" is dh.getServerPublic(), which parseDhParams fills with the client's public value g^x
     * mod p; it and "CR" are sent as lowercase hex without leading zeros.
     */
    fun sendSession(userName: String, dh: DhResult, authorizationId: String?) {
        Services.current().setLoginSession(LoginSession.of(userName))
        val json = JSONObject()
            .put("userName", userName)
            .put("B", dh.getServerPublic().toString(16))
            .put("CR", dh.getChallengeResponse().toString(16))
            .put("authorizationId", authorizationId)
        sendRequest(RequestType.Sessions, json, sessionsHandler)
    }

    /**
     * The id and code are stored on userinfoHandler before sending, so telemetry and the Sessions
     * request can use them later.
     */
    fun linkAuthorization(linkParams: AuthParams, authorizationId: String) {
        userinfoHandler.setAuthorizationId(authorizationId)
        val code = linkParams.authorizationCode()
        userinfoHandler.setAuthorizationCode(code)
        val json: JSONObject = JSONObject()
            .put("authorizationCode", code)
            .put("providerName", resolveProviderName(linkParams))
            .put("authorizationId", authorizationId)
        sendRequest(RequestType.Userinfo, json, userinfoHandler)
    }

    fun sendRequest(type: RequestType, json: JSONObject?, callback: ResultCallback<Any>) {
        val content = json?.toString()
        // Length is counted in UTF-8 bytes, not characters, so non-ASCII names give a larger value
        // than content.length.
        val contentLength = content?.toByteArray(Charsets.UTF_8)?.size
        val headers: Map<String, String> = mapOf(
            "Accept" to "application/json",
            "Content-Type" to "application/json",
            "User-Agent" to "Mozilla/5.0",
            "Content-Length" to contentLength.toString()
        )

        // Logging only; optString yields "" when the request has no "userName", which selects the
        // unmasked branch.
        json?.also {
            val userName = it.optString("userName")
            BaseUIUtil.addExtraSymbol(userName)
            val maskedString: String = if (LogFlags.isFullLoggingEnabled() || userName.isEmpty()) {
                json.toString()
            } else {
                // Unless full logging is on (or the request names no user), every occurrence of the user name in the logged JSON
                // is replaced by its masked form.
                json.toString().replace(userName, SensitiveDataMasker.maskUserSensitiveData(userName))
            }
            log.write("${type.path}->req:${maskedString}", true)
        }
        val queue = HttpQueue.instance()
        val httpRequest = object : HttpRequest(queue, baseUrl() + type.path, content, headers, null) {
            // Treats 201 Created as success in addition to whatever the base class already
            // accepts.
            override fun isSuccessCode(code: Int): Boolean {
                return super.isSuccessCode(code) || code == 201
            }

            override fun logTag(): String {
                return "OauthDhRestAPI.anonymous"
            }
        }
        // The handler passed in receives the result; each handler's onSuccess casts the result to
        // ByteArray.
        queue.submit(httpRequest, callback)
    }

    /**
     * Shared failure path for all request types; subclasses supply only onSuccess.
     */
    abstract inner class BaseHandler(private val type: RequestType, private val handlerCallback: Callback) : ResultCallback<Any> {

        /**
         * Failure is reported to the Callback, recorded on the telemetry holder and sent as failed
         * telemetry, in that order.
         */
        override fun onFailure(reason: String) {
            val message = "${requestType().path}->failed:$reason"
            log.error(message)
            callback().onError(message)
            telemetryHolder?.setError(message)
            sendTelemetry(false)
            // Only when cleartext is allowed in this build and the failure text names cleartext
            // traffic, a hint dialog is shown after 1000 ms on the current top activity, if one
            // exists.
            if (AppSession.instance().isCleartextAllowed && reason.contains("Cleartext HTTP traffic")) {
                BaseTwsPlatform.postDelayed(
                    {
                        ServiceLocator.getTopActivity()?.also {
                            BaseUIUtil.createAlertDialogBuilder(it)
                                .setTitle("OAuth 2.0 & DH env issue")
                                .setMessage("Simple HTTP traffic is restricted.\nTo open it go to \"android/AndroidManifest.xml\" and set android:usesCleartextTraffic=\"true\"")
                                .setPositiveButton("OK", null)
                                .create()
                                .show()
                        }
                    },
                    1000
                )
            }
        }

        fun callback(): Callback = handlerCallback
        fun requestType(): RequestType = type
    }

    /**
     * Final step: turns the Sessions response plus the locally computed DhResult into the
     * established-session callback.
     */
    inner class SessionsHandler(type: RequestType, callback: Callback) : BaseHandler(type, callback) {
        override fun onSuccess(result: Any) {
            handleResponse(result as ByteArray)
        }

        /**
         * onRequestStarted is fired here on response arrival, with this handler's request type.
         */
        fun handleResponse(result: ByteArray) {
            callback().onRequestStarted(requestType())
            val json = JSONObject(String(result, Charsets.UTF_8))
            dhResult?.also {
                // The shared key is the hashed DH secret from computeSharedHash, in hex; it and
                // the response's user name are each passed through CodecUtils.encryptWithMac
                // before reaching the Callback.
                val sharedKeyHex = it.getSharedKey().toString(16)
                val userName = json.optString("userName")
                callback().onSessionEstablished(CodecUtils.encryptWithMac(sharedKeyHex), CodecUtils.encryptWithMac(userName))
                // A failure while building the masked token is logged and replaced by "", so
                // logging and success telemetry still go ahead.
                val maskToken = try {
                    SessionToken.maskToken(SecretKeyHolder(sharedKeyHex, 16))
                } catch (e: Exception) {
                    Logger.logException(e)
                    ""
                }
                // The full response is written only when the logger is enabled; the user name
                // inside it is masked unless full logging is on.
                if (log.isEnabled()) {
                    val maskedUserNameStr: String = if (LogFlags.isFullLoggingEnabled()) {
                        json.toString()
                    } else {
                        json.toString().replace(userName, SensitiveDataMasker.maskUserSensitiveData(userName))
                    }
                    log.write("Sessions->done:$maskedUserNameStr", true)
                }
                log.write(String.format("succeeded: %s & %s", SensitiveDataMasker.maskUserSensitiveData(userName), maskToken), true)
                sendTelemetry(true)
            } ?: run {
                callback().onError("Sessions->done: internal error, NO response found")
            }
        }
    }

    inner class UserinfoHandler(type: RequestType, callback: Callback) : BaseHandler(type, callback) {
        /**
         * Filled by linkAuthorization; authId is forwarded to the Sessions request and both values
         * feed telemetry.
         */
        private var authId: String? = null
        private var authCode: String? = null
        override fun onSuccess(result: Any) {
            handleResponse(result as ByteArray)
        }

        fun authorizationCode(): String? = authCode
        fun authorizationId(): String? = authId

        fun setAuthorizationCode(authCode: String?) {
            this.authCode = authCode
        }

        fun setAuthorizationId(authId: String?) {
            this.authId = authId
        }

        fun handleResponse(result: ByteArray) {
            callback().onRequestStarted(requestType())
            val json = JSONObject(String(result, Charsets.UTF_8))
            // JSONObject.getJSONObject throws JSONException when "userInfo" or, below,
            // "dhInitParameters" is absent, so such a response never reaches sendSession.
            val userName: String = json.getJSONObject("userInfo").optString("userName")
            val maskedString: String = if (LogFlags.isFullLoggingEnabled()) {
                json.toString()
            } else {
                json.toString().replace(userName, SensitiveDataMasker.maskUserSensitiveData(userName))
            }
            log.write("Userinfo->done:${maskedString}", true)
            val dhInitParameters = json.getJSONObject("dhInitParameters")
            val dh = DhHelper.parseDhParams(dhInitParameters)
            // sendSession builds its body from dh directly, so the request does not depend on
            // dhResult, which is assigned on the next line.
            sendSession(userName, dh, authId)
            dhResult = dh
        }
    }

    /**
     * First step: validates the authorization response and passes the URL and id on.
     */
    inner class AuthHandler(type: RequestType, callback: Callback) : BaseHandler(type, callback) {
        override fun onSuccess(result: Any) {
            handleResponse(result as ByteArray)
        }

        fun handleResponse(result: ByteArray) {
            callback().onRequestStarted(requestType())
            val json = JSONObject(String(result, Charsets.UTF_8))
            if (log.isEnabled()) {
                log.write("Authorization->done:$json", true)
            }
            // optString gives "" for missing keys, so the emptiness check below also covers absent
            // fields.
            val authorizationId = json.optString("authorizationId")
            var id = authorizationId
            val authorizationUrl = json.optString("authorizationUrl")
            providerName = json.optString("providerName")
            // The id is stored as received, even when empty and before validation.
            Services.current().setAuthorizationId(authorizationId)
            if (StringUtils.isNotEmpty(authorizationId) && StringUtils.isNotEmpty(authorizationUrl)) {
                // In a running simulation with the failure setting on, the id passed to the
                // Callback is reversed (e.g. "abc12" becomes "21cba") to provoke a server-side
                // mismatch.
                if (SimulationFlag.isSimulationRunning() && PersistentSettings.instance.isDhAuthFailSimulation) {
                    log.debug("Simulated AUTH ID corruption")
                    id = id.reversed()
                }
                callback().onAuthorizationReady(authorizationUrl, id)
            } else {
                callback().onError("Authorization-> authorizationId is missing")
                log.error("Authorization-> authorizationId is missing")
            }
        }
    }

    /**
     * Despite the parameter names, parseDhParams passes the client public value, the hashed shared
     * secret and the challenge response.
     */
    class DhResult(
        private val serverPublic: BigInteger,
        private val sharedKey: BigInteger,
        private val challengeResponse: BigInteger
    ) {

        fun getChallengeResponse(): BigInteger = challengeResponse

        fun getServerPublic(): BigInteger = serverPublic

        fun getSharedKey(): BigInteger = sharedKey
    }

    abstract class DhHelper {

        companion object {
            /**
             * BigInteger.toByteArray adds a 0x00 sign byte when the top bit is set (255 gives
             * [0x00, 0xFF]); both values go through ByteUtils.stripLeadingZeros before DigestUtils
             * combines them with alg.
             */
            private fun computeChallengeResponse(challenge: BigInteger, clientShared: BigInteger, alg: String): BigInteger {
                return DigestUtils.messageDigestFromBytesBI(
                    alg,
                    ByteUtils.stripLeadingZeros(challenge.toByteArray()),
                    ByteUtils.stripLeadingZeros(clientShared.toByteArray())
                )
            }

            /**
             * Computes serverPublic^clientPrivate mod p and digests its bytes with digestAlg; the
             * digest is read as a non-negative integer because of the signum 1.
             */
            private fun computeSharedHash(
                serverPublic: BigInteger,
                clientPrivate: BigInteger,
                p: BigInteger,
                digestAlg: String
            ): BigInteger {
                val clientShared = serverPublic.modPow(clientPrivate, p)
                // MessageDigest.getInstance throws NoSuchAlgorithmException if the "alg" from the
                // server is not a known digest name.
                val md = MessageDigest.getInstance(digestAlg)
                md.update(ByteUtils.stripLeadingZeros(clientShared.toByteArray()))
                val u = BigInteger(1, md.digest())
                return u
            }

            /**
             * Reads hex fields p, g, A and c; a missing field becomes "" and BigInteger("", 16)
             * throws NumberFormatException.
             */
            fun parseDhParams(dhInitParameters: JSONObject): DhResult {
                val alg = dhInitParameters.optString("alg")
                val pHex = dhInitParameters.optString("p")
                val gHex = dhInitParameters.optString("g")
                val aHex = dhInitParameters.optString("A")
                val cHex = dhInitParameters.optString("c")

                val p = BigInteger(pHex, 16)
                val g = BigInteger(gHex, 16)
                val serverPublic = BigInteger(aHex, 16)
                val challenge = BigInteger(cHex, 16)

                // Random 256-bit private exponent; the public value and hashed shared secret derive from it
                val randomSource = SecureRandom()
                // Uniform in 0 to 2^256 - 1; a new exponent is drawn on every call, so each
                // Userinfo response yields a fresh key pair.
                val clientPrivate = BigInteger(256, randomSource)
                val clientPublic = g.modPow(clientPrivate, p)
                val sharedSecret = computeSharedHash(serverPublic, clientPrivate, p, alg)
                // The challenge is bound to the hashed secret, not the raw modPow result.
                val cR = computeChallengeResponse(challenge, sharedSecret, alg)
                return DhResult(clientPublic, sharedSecret, cR)
            }
        }
    }

    /**
     * Each path is appended to baseUrl() in sendRequest to form the request URL.
     */
    enum class RequestType(val path: String) {
        Providers("/providers"),
        Authentication("/authorizations"),
        Userinfo("/userinfo"),
        Sessions("/dh/sessions")
    }
}
