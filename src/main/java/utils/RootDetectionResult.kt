/*
 * Collects root and tampering signals for the device into one result. detect builds a fresh
 * instance: it records whether Google services are available and, only then, runs the Crashlytics
 * root check. It then fills in the test-keys tag and found su binaries, and either the installed
 * known packages or, on a simulated vulnerable test build, a forced su value. hasVulnerability
 * combines the four signals, and detectionSummary and toString render them as short codes or as
 * readable text.
 */
package utils

import android.os.Build
import atws.shared.persistent.PersistentSettings
import com.google.firebase.crashlytics.internal.common.CommonUtils
import config.ConfigFlags
import common.StringUtils
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.stream.Collectors

/**
 * Every argument defaults to "not detected". The setters, all but the Google services one, return
 * this so calls can be chained.
 */
class RootDetectionResult(
    crashlyticsRooted: Boolean = false,
    rootedPackages: String? = null,
    suBinaries: String? = null,
    buildProperties: String? = null,
    googleServicesAvailable: Boolean = false
) {
    /**
     * Kept private and exposed through isCrashlyticsRooted() and setCrashlyticsRooted rather than
     * as a property.
     */
    private var isCrashlyticsRooted = crashlyticsRooted
    var buildProperties: String? = buildProperties
        private set
    var rootedPackages: String? = rootedPackages
        private set
    var suBinaries: String? = suBinaries
        private set
    /**
     * Not counted by hasVulnerability. It only changes toString and whether buildReport runs the
     * Crashlytics check.
     */
    var isGoogleServicesAvailable = googleServicesAvailable
        private set

    fun isCrashlyticsRooted(): Boolean {
        return isCrashlyticsRooted
    }

    val detectionSummary: String?
        /**
         * returns a string that unambiguously describes what was detected
         */
        get() {
            // Uses the same four tests as hasVulnerability, so a non-null summary always has at
            // least one code.
            if (!hasVulnerability()) return null
            val detected: MutableList<String> = ArrayList()
            if (isCrashlyticsRooted) detected.add("crsh")
            if (StringUtils.isNotEmpty(rootedPackages)) detected.add("apk")
            if (StringUtils.isNotEmpty(suBinaries)) detected.add("su")
            if (StringUtils.isNotEmpty(buildProperties)) detected.add("prop")
            // Codes appear in a fixed order, for example "su,prop" when only su binaries and build
            // properties were found.
            return detected.stream().collect(Collectors.joining(","))
        }

    override fun toString(): String {
        val hasVulnerability = hasVulnerability()
        val details = StringBuilder(if (hasVulnerability) "detected vulnerability" else "NO vulnerability detected")
        // Appended with no space, giving for example "NO vulnerability detected(No Google services
        // available)".
        if (!isGoogleServicesAvailable) details.append("(No Google services available)")
        // Each present part ends with a comma, so Crashlytics alone gives "detected
        // vulnerability:CrashlyticsRooted,".
        if (hasVulnerability) {
            details.append(":")
            if (isCrashlyticsRooted()) {
                details.append("CrashlyticsRooted")
                details.append(",")
            }
            if (StringUtils.isNotEmpty(rootedPackages)) {
                details.append("Rooted packages detected($rootedPackages)")
                details.append(",")
            }
            if (StringUtils.isNotEmpty(suBinaries)) {
                details.append("SU binaries detected($suBinaries)")
                details.append(",")
            }
            if (StringUtils.isNotEmpty(buildProperties)) {
                details.append("Build properties detected ($buildProperties)")
                details.append(",")
            }
        }
        return details.toString()
    }

    fun setCrashlyticsRooted(crashlyticsRooted: Boolean): RootDetectionResult {
        isCrashlyticsRooted = crashlyticsRooted
        return this
    }

    fun hasVulnerability(): Boolean {
        return isCrashlyticsRooted
                || StringUtils.isNotEmpty(rootedPackages)
                || StringUtils.isNotEmpty(suBinaries)
                || StringUtils.isNotEmpty(buildProperties)
    }

    /**
     * Returns Unit, unlike the other setters, so it can't be chained.
     */
    fun setGoogleServicesAvailable(googleServicesAvailable: Boolean) {
        isGoogleServicesAvailable = googleServicesAvailable
    }

    fun setRootedPackages(rootedPackages: String?): RootDetectionResult {
        this.rootedPackages = rootedPackages
        return this
    }

    fun setSuBinaries(suBinaries: String?): RootDetectionResult {
        this.suBinaries = suBinaries
        return this
    }

    fun setBuildProperties(buildProperties: String?): RootDetectionResult {
        this.buildProperties = buildProperties
        return this
    }

    companion object {
        /**
         * Checked in this order by isSuWAvailable, which reports the first path that exists.
         */
        private val suPaths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
        )
        /**
         * Passed as the command array to exec, so the first element is the program that runs and
         * "su" is its argument.
         */
        private val whichPaths = arrayOf("/system/xbin/which", "su")
        private const val testKeysTag = "test-keys"

        /**
         * list of known rooting packages
         */
        private val rootPackages: List<String> = listOf(
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.zachspong.temprootremovejb",
            "com.ramdroid.appquarantine",
            "eu.chainfire.supersu"
        )

        /**
         * known modding / patching packages
         */
        private val modPackages = listOf(
            "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license",
            "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch",
            "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro"
        )
        /**
         * Holds the same entries as modPackages. findRootPackages removes the duplicates with
         * distinct.
         */
        private val modPackageList: List<String> = listOf(
            "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license",
            "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch",
            "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro"
        )

        /**
         * runs
         * 1. a check for test-keys in Build.TAGS
         * 2. looks for su binaries
         * 3. checks on some installed packages
         * 4. the Crashlytics root check when Google services are available
         */
        @JvmStatic
        fun detect(deviceInfo: AppSession): RootDetectionResult {
            return buildReport(deviceInfo)
        }

        /**
         * Looks for "test-keys" in Build.TAGS (standard check)
         */
        val isTestKeysDetected: String?
            get() = if (Build.TAGS != null && Build.TAGS.contains(
                    testKeysTag
                )
            ) testKeysTag else null

        /**
         * returns the first known su path that exists
         */
        val isSuWAvailable: String?
            get() {
                // File.exists is the only test applied to each path.
                for (suPath in suPaths) {
                    if (File(suPath).exists()) {
                        return suPath
                    }
                }
                return null
            }

        /**
         * checks for su binary through "which" (standard check)
         */
        fun runWhichSu(): String? {
            var process: Process? = null
            try {
                // A failure to start the program leaves process null, and that is reported as not
                // found.
                process = Runtime.getRuntime().exec(whichPaths)
            } catch (_: Throwable) {
                // We suppose that these kind of exceptions implies the
                // su application was not found
            }
            if (process == null) return null
            var `in`: BufferedReader? = null
            try {
                `in` = BufferedReader(InputStreamReader(process.getInputStream()))
                // Any first output line counts as found, and the exit code is not checked. The
                // result is the joined command "/system/xbin/which;su", not the path that was
                // printed.
                return if (`in`.readLine() != null) whichPaths.joinToString(";") else null
            } catch (t: Throwable) {
                // We shouldn't be here, but if so assume it was not found
                return null
            } finally {
                // Runs on every path once the process exists, so the reader is closed and the
                // process destroyed even when reading throws.
                `in`?.close()
                process.destroy()
            }
        }

        /**
         * Returns installed names joined by ";", or an empty string when none is installed.
         */
        fun findRootPackages(deviceInfo: AppSession): String {
            val allKnownRootPackages = mutableListOf<String>()
            allKnownRootPackages.addAll(rootPackages)
            allKnownRootPackages.addAll(modPackageList)
            allKnownRootPackages.addAll(modPackages)
            // distinct keeps the first occurrence of each name, so the order follows rootPackages,
            // then modPackageList, then modPackages.
            return allKnownRootPackages
                .stream()
                .distinct()
                .filter({ packageName: String ->
                    hasPackage(
                        deviceInfo,
                        packageName
                    )
                })
                .collect(Collectors.joining(";"))
        }

        private fun hasPackage(deviceInfo: AppSession, pPackage: String): Boolean {
            return deviceInfo.isPackageInstalled(pPackage)
        }

        private fun buildReport(deviceInfo: AppSession): RootDetectionResult {
            val result = RootDetectionResult()
            // Set first because the Crashlytics check below depends on it.
            result.setGoogleServicesAvailable(ConfigFlags.isGoogleServicesAvailable())
            // Computed once and reused both for the Crashlytics flag and for the branch at the
            // end.
            val rootedOnSimulation = isPlatformRooted(deviceInfo)
            if (result.isGoogleServicesAvailable) {
                // Short-circuits, so when the simulation is on CommonUtils.isRooted is not called.
                val isCrashlyticsRooted = (rootedOnSimulation
                        || CommonUtils.isRooted())
                result.setCrashlyticsRooted(isCrashlyticsRooted)
            }
            result.setBuildProperties(isTestKeysDetected)
            // Gives an empty string, not null, when neither su check finds anything, and
            // "path,command" when both do.
            result.setSuBinaries(
                listOfNotNull(
                    isSuWAvailable,
                    runWhichSu()
                ).joinToString(
                    ","
                )
            )
            // In simulation this replaces the su result above with the first rootPackages name and
            // skips the package scan, so rootedPackages stays null.
            if (rootedOnSimulation) {
                result.setSuBinaries(rootPackages[0])
            } else {
                result.setRootedPackages(findRootPackages(deviceInfo))
            }
            return result
        }

        fun isPlatformRooted(deviceInfo: AppSession): Boolean {
            // Both a test build and the persisted simulation setting are required.
            return deviceInfo.isTestBuild() && PersistentSettings.instance.isSimulateVulnerableDevice()
        }
    }
}
