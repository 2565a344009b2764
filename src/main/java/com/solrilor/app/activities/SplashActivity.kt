/*
 * Runs the launch flow: a first-run terms dialog, then a background version check, then a delayed
 * move to login or the main screen. The terms acceptance is kept in SharedPrefs, so the dialog
 * appears only until it is accepted. checkVersion builds a Single whose integer result picks the
 * next step, and checkServiceVersion completes that Single when no earlier rule has decided it.
 * The splashModel field is written on the io thread and read in the main-thread callback to fill
 * the dialogs.
 */
package com.solrilor.app.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import com.solrilor.app.R
import com.solrilor.app.common.Util
import unnamed.ApiService
import unnamed.BaseActivity
import unnamed.DialogHelper
import unnamed.SharedPrefs
import unnamed.SplashModel
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.BiConsumer

class SplashActivity : BaseActivity() {

    var splashModel: SplashModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Declining closes the activity. Accepting stores the flag before calling checkVersion, so
        // later launches go straight to the version check.
        if (!SharedPrefs.getBoolean(this, "termsAccept")) {
            val dialog : Dialog = DialogHelper.createTermsDialog(this)
            val accept = dialog.findViewById(R.id.dialogTermsAccept) as TextView
            val cancel = dialog.findViewById(R.id.dialogTermsCancel) as TextView

            cancel.setOnClickListener { finish() }

            accept.setOnClickListener {
                SharedPrefs.putBoolean(this, true, "termsAccept")
                dialog.dismiss()
                checkVersion()
            }

            dialog.show()
        } else {
            checkVersion()
        }
    }

    private fun navigateNext() {
        // An empty stored user id sends the user to login. Otherwise the saved cookie, csrf, user
        // id and session values are copied into ApiService before MainActivity opens.
        if (SharedPrefs.getString(this, "userid") == "") {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    finish()
                    startActivity(intent)
                }
            }, 500L)
        } else {
            ApiService.cookie = SharedPrefs.getString(this, "cooki")
            ApiService.setCsrfToken(SharedPrefs.getString(this, "csrf"), null)
            ApiService.userId = SharedPrefs.getString(this, "userid")
            ApiService.setSessionId(SharedPrefs.getString(this, "sessionid"))
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    finish()
                    startActivity(intent)
                }
            }, 500L)
        }
    }

    private fun checkVersion() {
        // The block runs on an io thread, and each path calls onSuccess once. The results are 0 to
        // continue, 1 for the update dialog, 2 for the redirect dialog with redirecturl, and 3 for
        // the message dialog.
        Single.create(SingleOnSubscribe<Int> { emitter ->
            splashModel = Util.getSplashModel()
            splashModel?.let {

                if (it.versionCheck) {
                    // Example: versionnumber "12" with app version code 10 gives 12 > 10, so 2 is
                    // emitted and the method returns before the redirect check.
                    val versionNumber = Integer.valueOf(it.versionnumber)
                    val appVersionCode = Util.getVersionCode(this@SplashActivity)
                    if (versionNumber.compareTo(appVersionCode) > 0) {
                        emitter.onSuccess(2)
                        return@SingleOnSubscribe
                    }
                }
                if (it.redirect) {
                    emitter.onSuccess(3)
                } else {
                    // Reached when versionCheck is off, or when the server number is not above the
                    // app code.
                    checkServiceVersion(emitter, splashModel!!)
                }

            } ?: emitter.onSuccess(0)
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BiConsumer<Int?, Throwable?> {
                    override fun accept(integer: Int?, throwable: Throwable?) {
                        if (integer != null) {
                            when {
                                integer == 0 -> navigateNext()
                                integer == 1 -> DialogHelper.showUpdateDialog(this@SplashActivity)
                                integer == 2 -> DialogHelper.showRedirectDialog(this@SplashActivity, splashModel!!.redirecturl, splashModel!!.redirecttext)
                                integer == 3 -> DialogHelper.showMessageDialog(this@SplashActivity, splashModel!!.redirecttext)
                            }
                        }
                    }
                })

    }

    private fun checkServiceVersion(emitter: SingleEmitter<Int>, splashModel : SplashModel) {
        // A null or blank number yields 0; spaces and control characters are trimmed before the
        // blank test.
        if (splashModel.versionnumber == null || splashModel.versionnumber.trim { it <= ' ' } == "") {
            emitter.onSuccess(0)
        } else {
            try {
                val serviceVersionNumber = Integer.valueOf(splashModel.versionnumber)
                val appVersionCode = Util.getVersionCode(this@SplashActivity)
                // Example: app code 10 against service number 12 yields 1 and the update dialog,
                // while 12 against 12 yields 0. A number that fails to parse also yields 0.
                if (appVersionCode.compareTo(serviceVersionNumber) >= 0) {
                    emitter.onSuccess(0)
                } else {
                    emitter.onSuccess(1)
                }
            } catch (e: Exception) {
                emitter.onSuccess(0)
            }
        }
    }
}
