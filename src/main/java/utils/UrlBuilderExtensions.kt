package utils

/** Kotlin callers' forms of the URL parameter helpers of BaseUrlBuilder; each appends to this builder. */
fun StringBuilder.appendTid(): StringBuilder = BaseUrlBuilder.appendTid(this)

fun StringBuilder.appendFids(fids: () -> String): StringBuilder = BaseUrlBuilder.appendFids(this, fids())

fun StringBuilder.appendHardwareInfo(): StringBuilder = BaseUrlBuilder.appendHardwareInfo(this)
