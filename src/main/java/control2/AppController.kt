/*
 * Adapts the base handler so file names pass through unchanged, auto-save stays off and reset does
 * nothing, while saving goes through the storage from FileStorageImpl.instance().
 */
package control2

import common.StringUtils

abstract class AppController : BaseHandler() {

    override fun resolveFileName(fileName: String): String {
        return fileName
    }

    fun saveIfNotEmpty(fileName: String?) {
        // Saves only for a non-empty name, which makes the non-null assertion below hold.
        if (StringUtils.isNotEmpty(fileName)) {
            saveFile(fileName!!)
        }
    }

    override fun isAutoSaveEnabled(): Boolean {
        return false
    }

    override fun saveFile(fileName: String) {
        with (storage) {
            save(fileName)
        }
    }

    override fun getStorage(): FileStorage =
        FileStorageImpl.instance()

    override fun onReset() {
    }

}
