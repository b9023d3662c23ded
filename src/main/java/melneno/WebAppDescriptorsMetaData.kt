/*
 * Keeps a set of JSON descriptor files in shared persistent storage, with one enum entry per file
 * and a loader on each entry that passes the file's text to a matching initializer. Entries read
 * and write storage under a key built from the file name and, when present, the encoded user id.
 * CRYPTO is the exception and always uses the bare name. requestFiles sends the version of every
 * stored file in a "WAF" message, saves each file the server returns, then runs every loader, so
 * storage is written before anything loads. A file counts as valid only when its content parses as
 * a JSON object.
 */
package melneno

import atws.shared.persistent.ScreenerCriteriaStore
import atws.shared.persistent.SharedPersistentStorage
import column.WebAppColumnsDescriptorWrapper
import commands.BaseCommand
import control.ControlRegistry
import fields.FieldDefs
import fix.message.FixMessage
import fix.message.ServerResponse
import org.json.JSONArray
import org.json.JSONObject
import quote.QuoteInfo
import common.StringUtils
import theme.ThemeConfig
import utils.CodecUtils
import utils.TaggedLogger
import utils.UserSession

/**
 * fileName is the name sent to and matched against the server, and is the base of each entry's
 * storage key.
 */
enum class WebAppDescriptorsMetaData(val fileName: String) {
    COLUMNS("columns.json") { override fun loadFromPersistence() {
        val cols = readFile()
        if (StringUtils.isNotNull(cols)) {
            WebAppColumnsDescriptorWrapper.initialize(cols)
            // Screener criteria are set up only when the session tracker reports loaded; otherwise
            // only the column wrapper is initialized.
            if (ControlRegistry.getInstance().sessionTracker.isLoaded) {
                ScreenerCriteriaStore.initialize()
            }
        } else logger.warn(".loadFromPersistence Cannot initialize columns wrapper. Content: '$cols'")
    } },
    QUOTE_INFO("quote_info.json") { override fun loadFromPersistence() {
        val content = readFile()
        if (StringUtils.isNotNull(content)) QuoteInfo.initialize(content)
        else logger.warn(".loadFromPersistence Quote info and permission data cannot be initialized. Content: '$content'")
    } },
    CRYPTO("crypto.json") { override fun loadFromPersistence() {
        val content = readFile()
        if (StringUtils.isNotNull(content)) ThemeConfig.initialize(content)
        else logger.warn(".loadFromPersistence Crypto badge descriptor cannot be initialized. Content: '$content'")
    }; override fun encryptUserFileName() = fileName },
    WEBAPPS("webapps.json") {
        override fun loadFromPersistence() {
            val content = readFile()
            if (StringUtils.isNotNull(content)) BackgroundTaskRunner.initialize(content)
            else logger.warn(".loadFromPersistence webapps descriptors cannot be initialized. Content: '$content'")
        }
    },
    QD_SECTIONS("qd_sections.json") { override fun loadFromPersistence() {
        val content = readFile()
        if (StringUtils.isNotNull(content)) WebSection.initialize(content, logger)
        else logger.warn(".loadFromPersistence Webapp CD sections cannot be initialized. Content: '$content'")
    } };

    /**
     * Verifies file existence, content and correctness in persistence.
     */
    private val isFileValid: Boolean get() {
        val content = readFile()
        return when {
            StringUtils.isNull(content) -> false
            else -> try {
                JSONObject(content)
                true
            } catch (e: Exception) {
                logger.warn(".file in  persistence has wrong format. Original file name: " +
                            "$fileName. Encrypted file name: ${encryptUserFileName()}. Exception: ${e.message}")
                false
            }
        }
    }

    /**
     * For user id u and file "columns.json", the key is "columns.json_" followed by
     * CodecUtils.encode(u); with no user id it is just "columns.json".
     */
    open fun encryptUserFileName(): String = UserSession.getUserId()?.let { "${fileName}_${CodecUtils.encode(it)}" } ?: fileName

    /**
     * Returns [FilePayload] collected from persistence.
     */
    fun filePayload(): FilePayload = FilePayload(fileName, if (isFileValid) fileVersion() else null)

    abstract fun loadFromPersistence()

    /**
     * The version is looked up under the same user-specific key as the content, so both follow the
     * current user.
     */
    fun fileVersion(): String? = SharedPersistentStorage.getInstance().getWebAppFileName(encryptUserFileName())

    /**
     * Any storage exception is logged and turned into an empty string, so callers get no exception
     * from a failed read.
     */
    fun readFile(): String = try {
        SharedPersistentStorage.getInstance().getWebAppFile(encryptUserFileName())
    } catch (e: Exception) {
        logger.warn(".readFile can't read file from persistence. Original file name: $fileName. Encrypted file name:" +
                    " ${encryptUserFileName()}. Exception: ${e.message}")
        ""
    }
    /**
     * The key is computed at call time, so a save and a later read made under different user ids
     * address different entries.
     */
    fun saveFile(version: String, content: String) = SharedPersistentStorage.getInstance().saveWebAppFileText(encryptUserFileName(), version, content)

    companion object {
        private val logger = TaggedLogger("WebAppDescriptorsMetaData")

        // Returns null for a name no entry owns, and the response handler then skips that file.
        fun findByFileName(fileName: String) = entries.find { it.fileName == fileName }

        /**
         * Returns files payload anyway regardless of required files state.
         */
        fun collectFilePayloads(): List<FilePayload> = entries.map { it.filePayload() }

        /**
         * Loads all metadata from persistent storage.
         */
        fun loadAllFromPersistence() = entries.forEach { it.loadFromPersistence() }

        /**
         * Sends the server the stored files' payloads ("WAF"): it answers the files whose version differs, which are
         * stored; then all are loaded.
         */
        @JvmStatic
        fun requestFiles() {
            val files = JSONArray()
            // With org.json, putting a null version drops the "version" key, so an invalid file is
            // listed by name alone.
            collectFilePayloads().forEach { files.put(JSONObject().put("name", it.fileName).put("version", it.version)) }
            val message = FixMessage("WAF")
            message.addNewId()
            message.addField(FieldDefs.JSON_PAYLOAD.create(JSONObject().put("files", files).toString()))
            ControlRegistry.getInstance().sendMessage(message, object : BaseCommand() {
                override fun onResponse(json: JSONObject?, response: ServerResponse) {
                    // A response without a "files" array returns before anything is saved or
                    // reloaded.
                    val received = json?.optJSONArray("files") ?: return
                    for (i in 0 until received.length()) {
                        val file = received.getJSONObject(i)
                        // getString throws JSONException if "name", "version" or "content" is
                        // missing, which stops the loop and the reload that follows.
                        findByFileName(file.getString("name"))?.saveFile(file.getString("version"), file.getString("content"))
                    }
                    // Loading runs only after all received files are saved, so loaders see new
                    // content and files the server did not return load from what was already
                    // stored.
                    loadAllFromPersistence()
                }

                // On failure the error is only logged; no file is saved and no loader runs.
                override fun onMessage(message: String?) = logger.warn(".requestFiles failed: $message")
            })
        }

        /**
         * Checks the persistence state of all descriptor files.
         * @return true when every file is valid and not empty
         */
        val isPersistenceValid: Boolean get() = entries.all { it.isFileValid && it.readFile().isNotEmpty() }
    }
}
