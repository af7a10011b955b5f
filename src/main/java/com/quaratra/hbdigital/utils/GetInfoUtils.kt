/*
 * Static helpers that read device identity and open the phone dialer. getIMEI is the main entry
 * point: on newer targets and devices it uses getUniqueID, otherwise the telephony device ID from
 * getTelId. getUniqueID tries three sources in turn: a name-based UUID from the Android ID, then
 * getUUID (build-field lengths plus the hardware serial), then a random UUID. The class holds no
 * state, so calls can come in any order.
 */
package com.quaratra.hbdigital.utils

import android.Manifest.permission.READ_PHONE_STATE
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import java.io.UnsupportedEncodingException
import java.util.Locale
import java.util.UUID

class GetInfoUtils {

    companion object {

        @JvmStatic
        fun getAndroidId(context: Context): String {
            // A null settings result becomes the literal "unknown", so callers always get a
            // non-null string.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?: "unknown"
        }

        //获取oaid
        fun getOAID(mContext: Context?): String? {
            // The nullable context is passed straight to the OAID library.
            return DeviceIdentifier.getOAID(mContext)
        }

        //获取手机品牌
        fun getDeviceBrand(): String {
            val brand = Build.MANUFACTURER
            if (brand.isNullOrEmpty()) return "Unknown"
            val manufacturer = brand.lowercase(Locale.getDefault())
            // Matching uses the lowercased name, so "HUAWEI" and "huawei" both give "Huawei", and
            // "honor" also gives "Huawei".
            return when (manufacturer) {
                "oneplus" -> "OnePlus"
                "honor" -> "Huawei"
                "huawei" -> "Huawei"
                "xiaomi" -> "Xiaomi"
                "realme" -> "Realme"
                "oppo" -> "OPPO"
                "vivo" -> "Vivo"
                "samsung" -> "Samsung"
                else -> {
                    // Unlisted makers get only their first letter capitalised, e.g. "google"
                    // becomes "Google".
                    manufacturer.substring(0, 1)
                        .uppercase(Locale.getDefault()) + manufacturer.substring(1)
                }
            }
        }

        fun getIMEI(mContext: Context): String {
            // Both checks must hold: the app targets above API 28 and the device runs above P.
            // Otherwise the telephony ID is used.
            return if (mContext.applicationInfo.targetSdkVersion > 28 && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                getUniqueID(mContext)
            } else {
                // A null telephony ID, such as when permission is missing, becomes the string
                // "null" here.
                getTelId(mContext).toString()
            }
        }

        // 获取Telephony_ID
        fun getTelId(context: Context): String? {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (ActivityCompat.checkSelfPermission(
                    context,
                    READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return null
            }
            return manager.deviceId
        }

        /**
         * 获取手机唯一ID android_id
         */
        fun getUniqueID(context: Context): String {
            var unique_ID: String? = null
            val android_ID = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ANDROID_ID
            )
            if (!TextUtils.isEmpty(android_ID)) {
                // An Android ID equal to this constant is not used, so the fallbacks below run
                // instead.
                val ANDROID_ID = "9774d56d682e549c" //模拟器
                if (ANDROID_ID != android_ID) {
                    try {
                        // A name-based UUID is the same on every call for the same Android ID.
                        unique_ID = UUID.nameUUIDFromBytes(
                            android_ID.toByteArray(charset("utf8"))
                        ).toString()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }
            }
            // Reached when the Android ID is empty, equals the rejected constant, or could not be
            // encoded.
            if (TextUtils.isEmpty(unique_ID)) {
                unique_ID = getUUID(context)
            }
            if (TextUtils.isEmpty(unique_ID)) {
                unique_ID = UUID.randomUUID().toString()
            }
            // Non-null here because the random UUID is the last fallback.
            return unique_ID!!
        }

        private fun getUUID(context: Context?): String? {
            // Builds "35" followed by one digit per build field, each digit the field length mod
            // 10. For example, a BOARD of length 12 adds the digit "2".
            val dev = "35" +
                    Build.BOARD.length % 10 + Build.BRAND.length % 10 + (if (Build.CPU_ABI != null) Build.CPU_ABI.length else 0) % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 + Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 + Build.USER.length % 10
            var serialNumber: String? = null
            val hashCode = dev.hashCode()
            // The serial is read only up to P. Later versions get a random part, so the result
            // differs on each call.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // requires READ_PHONE_STATE
                try {
                    serialNumber =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (ActivityCompat.checkSelfPermission(
                                    context!!,
                                    READ_PHONE_STATE
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                // On O and later without READ_PHONE_STATE this returns null, which
                                // sends getUniqueID to its random-UUID fallback.
                                return null
                            }
                            Build.getSerial()
                        } else {
                            Build.SERIAL
                        }
                    // The high 64 bits come from the hash of the build-digit string, and the low
                    // 64 bits come from the serial's hash.
                    return UUID(
                        hashCode.toLong(),
                        serialNumber.hashCode().toLong()
                    ).toString()
                } catch (exception: Exception) {
                    // If reading the serial throws, a random suffix is used, so this result is not
                    // stable across calls.
                    serialNumber = "serial" + UUID.randomUUID()
                }
            } else {
                serialNumber = "unknown" + UUID.randomUUID()
            }
            return UUID(
                hashCode.toLong(),
                (serialNumber?.hashCode() ?: 0).toLong()
            ).toString()
        }

        /**
         * 播打电话
         *
         * @param phone
         * @param context
         */
        @JvmStatic
        fun BDPhone(phone: String, context: Context) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            val intent = Intent()
                .setAction(Intent.ACTION_DIAL)
                .setData(Uri.parse("tel:$phone"))
            context.startActivity(intent)
        }
}
}
