/*
 * Two P&L display modes. Each names its opposite so a toggle can switch between them, and each
 * gives a boolean for saving. Only ABSOLUTE changes text, adding the currency through
 * TextFormatter; RELATIVE returns the text unchanged.
 */
package atws.activity.contractdetails

import atws.shared.persistent.UserPersistentStorage
import utils.TextFormatter

enum class ContractDetailsPnLMode {
    RELATIVE {
        override fun persistValue(): Boolean = true

        override fun inverse(): ContractDetailsPnLMode = ABSOLUTE
    },
    ABSOLUTE {
        override fun persistValue(): Boolean = false

        override fun inverse(): ContractDetailsPnLMode = RELATIVE

        override fun formatText(
            currency: String?,
            textToFormat: String,
        ): String {
            return TextFormatter.formatWithCurrency(
                currency,
                textToFormat,
                true
            ).toString()
        }
    },
    ;

    /**
     * True if the mode should be saved to persistent storage.
     */
    abstract fun persistValue(): Boolean
    /**
     * Gives the other mode, so applying it twice returns the starting mode.
     */
    abstract fun inverse(): ContractDetailsPnLMode

    open fun formatText(
        currency: String?,
        textToFormat: String,
    ): String {
        return textToFormat
    }

    companion object {
        /**
         * Gives RELATIVE only when a storage API exists and reports live. A null storage API, or
         * one that is not live, gives ABSOLUTE.
         */
        fun getPersistedMode(): ContractDetailsPnLMode {
            val storageAPI = UserPersistentStorage.getStorageApi()
            return if (storageAPI != null && storageAPI.isLive) RELATIVE else ABSOLUTE
        }
    }
}
