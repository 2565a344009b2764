/*
 * Hosts SearchFragment inside a drawer whose logout entry clears the web cookies, blanks the four
 * session keys that LoginActivity writes, and returns to the login screen.
 */
package com.solrilor.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.solrilor.app.R
import kotlinx.android.synthetic.main.activity_main.*
import unnamed.BaseActivity
import unnamed.CookieHelper
import unnamed.SearchFragment
import unnamed.SharedPrefs

/**
 * SearchFragment in a drawer layout; the drawer's one entry logs out.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would drop that state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.mainContainer, SearchFragment()).commit()
        }
        logoutTv.setOnClickListener {
            CookieHelper().clearCookies(this)
            for (key in arrayOf("cooki", "csrf", "userid", "sessionid")) {
                SharedPrefs.putString(this, "", key)
            }
            // finish keeps the logged-out screen off the back stack.
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    fun openDrawer() {
        drawerLayout.openDrawer(Gravity.START)
    }
}
