/*
 * Holds process-wide state in a companion object: the application context and the installed
 * version name and code captured in onCreate, an optional typeface, two string lists used as
 * membership sets, and a list of registered activities. Screens such as AboutUs read versionname
 * and versioncode directly. They call init when the server reports an expired token, which clears
 * the stored token and opens PhoneLogon at most once per one-second window. exit finishes the
 * registered activities and then ends the process.
 */
package com.quaratra.hbdigital.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import androidx.multidex.MultiDexApplication
import com.quaratra.hbdigital.ui.activity.PhoneLogon
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.system.exitProcess

class MyApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        // The static context is stored before the version lookups. The version fields are read by
        // screens such as AboutUs, so they hold their defaults until onCreate has run.
        context = this
        versionname = getVersionName(this)
        versioncode = getVersionCode(this)
    }

    fun getContext(): Application? {
        return context
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun changeLanguage(language: String, area: String, noSystemLanguage: Boolean) {
        val curLocale = Locale(language, area)
        changeAppLanguage(this, curLocale, noSystemLanguage)
    }

    /**
     * Changes the resources' current Configuration in place and applies it with
     * updateConfiguration. The context returned by createConfigurationContext is not kept, so
     * updateConfiguration is the call that changes what these resources resolve.
     */
    fun changeAppLanguage(context: Context, locale: Locale, persistence: Boolean) {
        val resources = context.resources
        val dm = resources.displayMetrics
        val newConfig = resources.configuration
        // For the language "en", the second setLocale replaces the first, which leaves English as
        // the primary locale. Any other language sets both the primary locale and a one-entry
        // LocaleList.
        if (locale.language == "en") {
            newConfig.setLocale(Locale.getDefault())
            newConfig.setLocale(Locale.ENGLISH)
        } else {
            newConfig.setLocale(locale)
            newConfig.setLocales(LocaleList(locale))
        }
        context.createConfigurationContext(newConfig)
        resources.updateConfiguration(newConfig, dm)
    }

    companion object {
        @JvmField
        var context: Application? = null

        @JvmField
        var typeface: Typeface? = null
        @JvmField
        var versionname: String = ""
        @JvmField
        var versioncode = 0
        @JvmField
        var activity: Activity? = null
        private val liststring: MutableList<String> = ArrayList()
        private val liststring1: MutableList<String> = ArrayList()

        var istk = false
        var istc = false
        /**
         * Replaces the single shared activity reference and flag, so a later call overwrites the
         * values from an earlier one.
         */
        fun setActivity(activityc: Activity?, istky: Boolean) {
            activity = activityc
            istk = istky
        }

        fun addString(str: String) {
            liststring.add(str)
        }

        fun addString1(str: String) {
            liststring1.add(str)
        }

        fun getDeviceID(context: Context): String? {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        /**
         * Does a linear equality scan over the list filled by addString. An empty list returns
         * false, and duplicate entries do not change the result. canString empties the list again.
         */
        fun isString(str: String): Boolean {
            for (i in liststring.indices) {
                if (str == liststring[i]) {
                    return true
                }
            }
            return false
        }

        /**
         * Does the same scan over a second, independent list, which addString1 fills and
         * canString1 clears.
         */
        fun isString1(str: String): Boolean {
            for (i in liststring1.indices) {
                if (str == liststring1[i]) {
                    return true
                }
            }
            return false
        }

        fun canString() {
            liststring.clear()
        }

        fun canString1() {
            liststring1.clear()
        }

        private val mList: MutableList<Activity?> = LinkedList()
        var timer = Timer()
        /**
         * The !! makes a null argument throw before anything is added, so mList holds only
         * non-null activities. exit and canlActivity finish them in insertion order.
         */
        fun addActivity(activity: Activity?) {
            mList.add(activity!!)
        }

        fun getPhoneInfo(): String? {
            return Build.MANUFACTURER
        }

        /**
         * Creates a new Typeface from the asset on every call and overwrites the shared typeface
         * field.
         */
        fun getFont(context: Context): Typeface? {
            typeface = Typeface.createFromAsset(context.assets, "fonts/DINAlternateBold.ttf")
            return typeface
        }

        //结束所有页面并退出进程
        fun exit() {
            // The finally block runs exitProcess(0) even when finishing an activity throws, so the
            // process ends once this block is reached.
            try {
                for (activity in mList) {
                    if (activity != null) {
                        activity.finish()
                    }
                }
                mList.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                exitProcess(0)
            }
        }

        //结束所有页面
        fun canlActivity() {
            // Unlike exit, this leaves mList populated, so a later exit or canlActivity finishes
            // the same activities again.
            for (activity in mList) {
                if (activity != null) {
                    activity.finish()
                }
            }
        }

        var cll = 0

        //清空token
        fun init() {
            SpUtil.put("token", "")
            if (cll == 0) {
                cll = cll + 1
                ToastUtils.showToast("Token已过期")
                context!!.startActivity(
                    Intent(context, PhoneLogon::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                //一秒后允许再次提示
                val task: TimerTask = object : TimerTask() {
                    override fun run() {
                        cll = 0
                    }
                }
                timer.schedule(task, 1000)
            }
        }

        /**
         * 获取版本名字
         */
        fun getVersionName(context: Context): String {
            // Relies on getPackageInfo returning non-null, because the !! turns a failed lookup
            // into an exception.
            return getPackageInfo(context)!!.versionName
        }

        /**
         * 获取版本号
         */
        fun getVersionCode(context: Context): Int {
            return getPackageInfo(context)!!.versionCode
        }

        /**
         * 获取包的信息
         */
        private fun getPackageInfo(context: Context): PackageInfo? {
            // Exceptions from the package manager are printed and swallowed, which leaves null as
            // the result.
            var pi: PackageInfo? = null
            try {
                val pm = context.packageManager
                pi = pm.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_CONFIGURATIONS
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return pi
        }
    }
}
