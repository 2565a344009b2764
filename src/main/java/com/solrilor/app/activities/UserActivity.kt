/*
 * Shows one found user's stories and feed in two fragments, both built from the SearchItem that
 * SearchAdapter passes as the "user" extra.
 */
package com.solrilor.app.activities

import android.content.Intent
import android.os.Bundle
import com.solrilor.app.App
import com.solrilor.app.R
import unnamed.BaseActivity
import unnamed.EntityModel
import unnamed.FeedFragment
import unnamed.ResultModel
import unnamed.SearchItem
import unnamed.StoryFragment

/**
 * One user's stories and posts.
 */
class UserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)
        val user = intent.getSerializableExtra("user") as SearchItem
        val resultModel = ResultModel(user.userId, "")
        // The user id serves as both entity id and id, with type "user" and the session id that
        // login stored on App.
        val entityModel = EntityModel(user.userId, "user", App.sessionId, user.userId)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.storyContainer, StoryFragment.newInstance(resultModel, entityModel))
                    .replace(R.id.feedContainer, FeedFragment.newInstance(resultModel, entityModel))
                    .commit()
        }
    }

    /**
     * The feed needs a session: the login screen opens.
     */
    fun onLoginRequired() {
        // This activity is not finished, so going back from login returns here.
        startActivity(Intent(this, LoginActivity::class.java))
    }
}
