package utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Base class for defining input filters that validate the input against the required string pattern.
 */
abstract class ValidatingInputFilter : InputFilter {
    /**
     * Tests the input string to check if it matches the required pattern defined in concrete filter classes.
     */
    protected abstract fun isValid(text: String): Boolean

    /**
     * Called before the source text is inserted into the destination text. Resolves the final string
     * for the new text in the input and validates it against the predefined pattern by calling abstract function [isValid].
     */
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Builds the text as it would be after the edit. For example, dest "12" with dstart=dend=2
        // and source "3" gives "123".
        val newTextAfterInput = StringBuilder(dest)
            .replace(dstart, dend, source
            .subSequence(start, end)
            .toString())
            .toString()

        // Returning null tells the framework to accept the source unchanged.
        return if (isValid(newTextAfterInput)) {
            null
        } else {
           replacementFor(newTextAfterInput, dest, dstart, dend)
        }
    }

    protected fun replacementFor(newTextAfterInput: String, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        // If the rejected edit does not lengthen the text, the replaced part of dest is returned
        // so it stays put. Otherwise the insertion is replaced with nothing.
        return if (dest.length >= newTextAfterInput.length) {
            dest.subSequence(dstart, dend)
        } else {
            EMPTY_STRING
        }
    }

    companion object {
        private val EMPTY_STRING = "" as CharSequence
    }
}
