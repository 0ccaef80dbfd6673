/*
 * Static device helpers: brand tests on Build fields, ROM detection by reading system properties
 * through a getprop subprocess, a permission check that also consults app-ops, and two
 * identifiers. check() caches the detected ROM label in sName, so once a call has set it, later
 * calls skip the property reads. checkPermission relies on check(), and getDeviceId relies on
 * checkPermission. getDeviceUuid stores its result in the public deviceId field, which callers may
 * also set beforehand.
 */
package com.lm.components.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.app.AppOpsManagerCompat
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.UUID

class DeviceInfo {
    companion object DeviceInfoUtils {


        /**
         * 是否是华为设备
         */
        @JvmStatic
        fun isHuawei(): Boolean {
            // Any throwable while reading the Build fields yields false instead of propagating.
            try {
                if (!StringUtils.isEmpty(Build.BRAND)) {
                    // Locale.US keeps the lowercasing independent of the device language, and the
                    // match is by prefix, so any brand beginning with the tested text counts.
                    val lower_brand = Build.BRAND.lowercase(Locale.US)
                    if (lower_brand.startsWith("huawei")) {
                        return true
                    }
                }
                // Reached only when the brand did not match, so a matching manufacturer alone is
                // enough.
                if (!StringUtils.isEmpty(Build.MANUFACTURER)) {
                    val lower_man = Build.MANUFACTURER.lowercase(Locale.US)
                    if (lower_man.startsWith("huawei")) {
                        return true
                    }
                }
            } catch (ignored: Throwable) {
            }

            return false
        }

        @JvmStatic
        fun isOnePlus6(): Boolean {
            // Exact, case-sensitive comparison with the product name.
            return Build.PRODUCT == "OnePlus6"
        }

        /**
         * ROM label cached by check(), or null while detection has not run. sVersion is set only
         * on the last two branches: to Build.DISPLAY, or to the text unknown.
         */
        @JvmField
        var sName: String? = null
        @JvmField
        var sVersion: String? = null

        /**
         * 检测 rom
         *
         * @param rom 类型
         * @return true IFF name 和传进来的 rom 相同
         */
        @JvmStatic
        fun check(rom: String): Boolean {
            // Once a label is cached, it is compared directly without reading properties again.
            if (null != sName) {
                return sName == rom
            }
            // The properties are tried in this order, and the first non-empty one decides the
            // label. A null from getProp counts as empty.
            if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) {
                sName = "MIUI"
            } else if (!TextUtils.isEmpty(getProp("ro.build.version.emui"))) {
                sName = "EMUI"
            } else if (!TextUtils.isEmpty(getProp("ro.build.version.opporom"))) {
                sName = "OPPO"
            } else if (!TextUtils.isEmpty(getProp("ro.vivo.os.version"))) {
                sName = "VIVO"
            } else if (!TextUtils.isEmpty(getProp("ro.smartisan.version"))) {
                sName = "SMARTISAN"
            } else {
                // No property matched, so the uppercased display build string decides. It gets the
                // fixed label when it contains that text, else the uppercased manufacturer.
                sVersion = Build.DISPLAY
                val display = sVersion!!.uppercase(Locale.getDefault())
                if (display.contains("FLYME")) {
                    sName = "FLYME"
                } else {
                    sVersion = "unknown"
                    // With this fallback, check() returns true when passed the uppercased
                    // manufacturer name.
                    sName = Build.MANUFACTURER.uppercase(Locale.getDefault())
                }
            }
            return sName == rom
        }

        /**
         * get system properties from device, if meet IOException, return null
         *
         * @param propName property name
         * @return property value
         */
        @JvmStatic
        private fun getProp(propName: String): String? {
            var input: BufferedReader? = null
            try {
                // Runs getprop in a subprocess and returns only the first output line. It returns
                // null on IOException or when the output is empty.
                val process = Runtime.getRuntime().exec("getprop $propName")
                val inputStream = process.inputStream

                val inputStreamReader = InputStreamReader(inputStream)
                input = BufferedReader(inputStreamReader, 1024)
                return input.readLine()

            } catch (ex: IOException) {
                return null
            } finally {
                try {
                    // Closing the reader also closes the process output stream; close failures are
                    // only printed.
                    input?.close()

                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        @JvmStatic
        fun checkPermission(context: Context, permission: String): Int {
            // Below API 23 there are no runtime permissions, so everything counts as granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return PackageManager.PERMISSION_GRANTED
            }
            // Denied is returned if any check below throws.
            var result = PackageManager.PERMISSION_DENIED
            try {
                // For READ_PHONE_STATE on the first ROM label tested in check(), only the standard
                // self-check is used and the app-ops step is skipped.
                if (check("MIUI") && Manifest.permission.READ_PHONE_STATE == permission) {
                    result = ContextCompat.checkSelfPermission(context, permission)
                } else {
                    // Otherwise the permission's app-op, if any, is noted for this package.
                    // MODE_IGNORED forces DENIED, and every other case falls back to the standard
                    // self-check. For example, a permission with no op goes straight to the
                    // self-check.
                    val op = AppOpsManagerCompat.permissionToOp(permission)
                    result = if (TextUtils.isEmpty(op)) ContextCompat.checkSelfPermission(context, permission) else if (AppOpsManagerCompat.MODE_IGNORED == AppOpsManagerCompat.noteProxyOp(context, op!!, context.packageName)) PackageManager.PERMISSION_DENIED else ContextCompat.checkSelfPermission(context, permission)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return result
        }

        @JvmField
        var deviceId: String? = null

        private val LIMIT = 100000000L

        private val EMPTY_BYTES = ByteArray(0)

        @SuppressLint("MissingPermission")
        @JvmStatic
        fun getDeviceId(): String {
            // Stays empty when the permission is not granted or the telephony call throws.
            var deviceId = ""
            val isPermitted = checkPermission(AppUtils.getApp(), android.Manifest.permission.READ_PHONE_STATE)
            if (isPermitted == PackageManager.PERMISSION_GRANTED) {
                try {
                    val tm = AppUtils.getApp().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    // API 26 and later read the ID through getImei; older versions use the
                    // helper's other getter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceId = TelephonyHelper.getImei(tm)
                    } else {
                        deviceId = TelephonyHelper.com_lemon_faceu_SensitiveUserInfoMonitor_getDeviceId(tm)
                    }
                } catch (ignore: Exception) {
                }

            }
            return deviceId
        }

        @JvmStatic
        fun getDeviceUuid(): String? {
            // A non-empty deviceId is returned unchanged, whether this method cached it or a
            // caller set it.
            if(!deviceId.isNullOrEmpty()) return deviceId
            // Builds a digit string: the fixed prefix, then one digit per listed Build field,
            // equal to that field's length modulo 10. For example, a 17-character field adds 7.
            val m_szDevIDShort = "35" +
                    Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                    Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                    Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                    Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                    Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                    Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                    Build.USER.length % 10
            try {
                // SERIAL is read through reflection. The digit string's hash becomes the UUID's
                // high half and the serial's hash its low half, each Int sign-extended to Long.
                val m_szAndroidID = Build::class.java.getField("SERIAL").get(null).toString()
                deviceId = UUID(m_szDevIDShort.hashCode().toLong(), m_szAndroidID.hashCode().toLong()).toString()
            } catch (e: Exception) {
                // If reflection fails, a fixed string's hash replaces the serial, so the result
                // depends only on the Build field lengths.
                deviceId = UUID(m_szDevIDShort.hashCode().toLong(), "serial".hashCode().toLong()).toString()
            }

            // Stored in deviceId, so later calls return this value at once.
            return deviceId
        }

    }
}
