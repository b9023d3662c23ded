package melneno

/**
 * One web app descriptor file as the app holds it: its name and the version stored with it
 * (null when the stored copy is missing or not valid, so the server sends it again).
 */
data class FilePayload(val fileName: String, val version: String?)
