/*
 * Sets up the app process. Night mode is forced off at construction, and MultiDex is installed
 * when the base context attaches. onCreate stores the static context, then wires up console and
 * file logging, crash and analytics services, a global RxJava error handler, a local broadcast
 * receiver and lazy loading. The companion and the device object only delegate to DeviceIdentity.
 * onLazyLoad, the LazyLoadListener callback, runs billing setup and the overflow-icon change off
 * the main thread.
 */
package kh.android.dir

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.view.ViewConfiguration
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.multidex.MultiDex
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.Logger
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.AndroidPrinter
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator
import com.elvishew.xlog.printer.file.naming.FileNameGenerator
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.push.Push
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import kh.android.dir.util.LazyLoader
import kh.android.dir.util.ReceiverCallback
import kh.android.dir.util.ReceiverFactory
import me.weishu.reflection.Reflection

class Dir : Application(), LazyLoader.LazyLoadListener {
    /**
     * getSdPath, getStorageRoot and getStoragePath all return the same DeviceIdentity value, as do
     * getPreferences and getPrefs, so callers may use any of them.
     */
    companion object {
        @JvmStatic
        fun getPreferences(): SharedPreferences {
            return DeviceIdentity.getPreferences()
        }

        @JvmStatic
        fun getSdPath(): String {
            return DeviceIdentity.getExternalStoragePath()
        }

        @JvmStatic
        fun getDeviceId3(): String {
            return DeviceIdentity.getDeviceId()
        }

        fun getUserId(): String {
            return DeviceIdentity.getUserId()
        }

        /**
         * Expands the "/SD/" root marker of stored paths.
         */
        fun getStorageRoot(): String {
            return getSdPath()
        }

        @JvmStatic
        fun getStoragePath(): String {
            return getSdPath()
        }

        @JvmStatic
        fun getPrefs(): SharedPreferences {
            return getPreferences()
        }


        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var context: Context

        fun getLogDirectory(context: Context): File {
            // Falls back to the internal cache when externalCacheDir is null, for example when
            // external storage is unavailable.
            return File((context.externalCacheDir ?: context.cacheDir).absolutePath + "/logs")
        }
    }

    /**
     * The ids the order and licence requests send.
     */
    object device {
        fun deviceId(): String {
            return DeviceIdentity.getDeviceId()
        }

        fun userId(): String {
            return DeviceIdentity.getUserId()
        }
    }

    /**
     * Installed in onCreate as RxJava's global error handler, so errors that RxJava routes to
     * RxJavaPlugins.onError, such as undeliverable ones, are logged through this logger.
     */
    class RxErrorLogger(private val logger: Logger) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            logger.e("RxJava error", throwable)
        }


    }

    /**
     * Runs when the Application is constructed, before attachBaseContext and onCreate, so light
     * mode is the default for the whole app.
     */
    init {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so the rest of startup can load classes from secondary
        // dex files.
        MultiDex.install(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d("Dir", "unseal")
            Reflection.unseal(base)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, since getLogDirectory below and any code that reads Dir.context depend on it.
        context = this

        val logConfig = LogConfiguration.Builder()
                .logLevel(LogLevel.ALL)
                .tag("Dir")
                .build()
        val androidPrinter = AndroidPrinter()
        val logDirectory = getLogDirectory(context)
        // Makes sure a directory exists at the path; a plain file already there is deleted and
        // replaced by a directory.
        if (!logDirectory.exists()) {
            logDirectory.mkdirs()
        } else if (logDirectory.isFile) {
            logDirectory.delete()
            logDirectory.mkdirs()
        }
        val filePrinterBuilder = FilePrinter.Builder(logDirectory.absolutePath)
        filePrinterBuilder.fileNameGenerator(LogFileNameGenerator())
        // Logging through XLog can only start after this call, which sends every entry both to the
        // console printer and to files in the log directory.
        XLog.init(logConfig, androidPrinter, filePrinterBuilder.build())
        AppCenter.setLogUrl("api.example")
        com.google.firebase.FirebaseApp.initializeApp(this)
        AppCenter.start(this, "YOUR_APP_SECRET", Analytics::class.java, Crashes::class.java, Push::class.java)
        val logger = XLog.tag(Dir::class.java.simpleName).build()
        logger.d("onCreate")
        logger.i("onCreate -> ID -> " + DeviceIdentity.getDeviceId())
        RxJavaPlugins.setErrorHandler(RxErrorLogger(logger))
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        // Listens for local broadcasts with the LAZY_LOAD action; SettingsInitReceiver unregisters
        // the receiver it is handed on its first call.
        broadcastManager.registerReceiver(ReceiverFactory.create(SettingsInitReceiver(logger, broadcastManager)),
                IntentFilter("kh.android.dir.LAZY_LOAD"))
        // Registered last, with this Application as the listener that receives onLazyLoad.
        LazyLoader.register(this, this)
    }

    @SuppressLint("CheckResult")
    override fun onLazyLoad() {
        XLog.d("lazy onLoad")
        // Nothing is emitted, and the empty callbacks mean an exception from DeviceIdentity.initBilling or
        // showOverflowIcon is silently dropped.
        Observable.create(object : ObservableOnSubscribe<Any> {
            override fun subscribe(emitter: ObservableEmitter<Any>) {
                DeviceIdentity.initBilling()
                showOverflowIcon()
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe({ }, { })
    }


    /**
     * Sets the sHasPermanentMenuKey field of this context's ViewConfiguration to false through
     * reflection. Any exception, such as NoSuchFieldException from getDeclaredField, is logged at
     * debug level and ignored.
     */
    private fun showOverflowIcon() {
        try {
            val config = ViewConfiguration.get(this)
            val menuKeyField = ViewConfiguration::class.java.getDeclaredField("sHasPermanentMenuKey")
            if (menuKeyField != null) {
                menuKeyField.isAccessible = true
                menuKeyField.setBoolean(config, false)
            }
        } catch (ex: Exception) {
            val logger = XLog.tag("ApplicationMain")
            logger.d("Show Overflow Icon", ex)
        }
    }

    private class SettingsInitReceiver(private val logger: Logger, private val broadcastManager: LocalBroadcastManager) : ReceiverCallback {
        override fun onReceive(context: Context?, intent: Intent?, receiver: BroadcastReceiver?) {
            initSettings(context, intent, receiver)
        }

        /**
         * Logs, then unregisters the given receiver; a null receiver makes the !! throw
         * NullPointerException.
         */
        fun initSettings(context: Context?, intent: Intent?, receiver: BroadcastReceiver?) {
            logger.d("onCreate -> Init Settings")
            broadcastManager.unregisterReceiver(receiver!!)
        }

    }

    /**
     * Delegates to DateFileNameGenerator and appends a fixed suffix, so a base name N becomes
     * N-844.log. isFileNameChangeable is passed through, so files roll over by the same rule.
     */
    class LogFileNameGenerator : FileNameGenerator {
        private val generator = DateFileNameGenerator()

        override fun isFileNameChangeable(): Boolean {
            return generator.isFileNameChangeable()
        }

        override fun generateFileName(logLevel: Int, timestamp: Long): String {
            return generator.generateFileName(logLevel, timestamp) + "-844.log"
        }
    }

}
