/*
 * Hosts the Compose app and writes uncaught crashes to a file, which is shown on the next launch.
 * It passes invite links from the launch intent or a new intent to PendingJoin and bumps joinTick.
 * Music follows the activity's resume and pause.
 */
package com.calnovio.laa3eeb

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import java.io.File

class MainActivity : ComponentActivity() {
    override fun onNewIntent(intent: Intent) {
        // setIntent keeps getIntent current before the new link is parsed.
        super.onNewIntent(intent); setIntent(intent); takeJoin(intent)
    }
    private fun takeJoin(i: Intent?) {
        // Only data strings that parse as a join code are stored, and bumping joinTick lets
        // observing composables react.
        parseJoinCode(i?.dataString)?.let {
            PendingJoin.set(this, it)
            joinTick++
        }
    }

    override fun onResume() { super.onResume(); Fx.musicSync() }
    override fun onPause() { super.onPause(); Fx.musicStop() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // لو التطبيق وقع المرة اللي فاتت: نقرا تفاصيل الخطأ من الملف، نمسحه،
        // نرجع للخط العادي ونمسح الحالة المحفوظة.
        val crashFile = File(filesDir, "crash.txt")
        val lastCrash = runCatching {
            // The dialog gets at most 1800 characters, and a failed read yields null so recovery
            // is skipped.
            if (crashFile.exists()) crashFile.readText().take(1800) else null
        }.onSuccess {
            if (it != null) runCatching {
                crashFile.delete()
                Safe.plainFont = true
                getSharedPreferences("la3eeb_state", MODE_PRIVATE).edit().clear().apply()
            }
        }.getOrNull()
        // نحفظ تفاصيل أي خطأ مش متمسك في الملف قبل ما نسلّمه للمعالج الأصلي.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            runCatching {
                crashFile.writeText(Log.getStackTraceString(e) + "\n" + Build.MODEL + " api" + Build.VERSION.SDK_INT)
            }
            // Passing on to the earlier handler keeps the normal crash behaviour after the file is
            // written.
            defaultHandler?.uncaughtException(t, e)
        }

        // Fx.init exceptions are swallowed so a sound setup failure does not stop startup.
        runCatching { Fx.init(this) }
        if (lastCrash != null) {
            runCatching {
                AlertDialog.Builder(this)
                    .setTitle("التطبيق وقف المرة اللي فاتت")
                    .setMessage("اتشغل بالخط العادي. ابعت صورة من الرسالة دي لفادي:\n\n$lastCrash")
                    .setPositiveButton("تمام", null)
                    .show()
            }
        }

        Fx.ctx = this
        // لو التذكير شغال نعيد جدولته
        if (Fx.remindOn) runCatching { Reminder.schedule(this) }
        // From API 33 posting notifications needs a runtime permission, and it is requested on
        // every create.
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        takeJoin(intent)
        setContent { App() }
    }
}
