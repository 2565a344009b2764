/*
 * Each public call builds a query path with encoded parameters and goes through get. get opens an
 * HttpURLConnection, sends the shared cookie and csrf token set at login, and parses the body with
 * one Gson into the requested type. Calls block until the body is read, and a failed connection or
 * error status throws out of get to the caller.
 */
package unnamed

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solrilor.app.App
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList

/**
 * The web service. Every call sends the stored cookie and csrf token and maps the JSON answer
 * onto the models.
 */
object ApiService {

    /**
     * The service's address, on this machine.
     */
    var baseUrl = "http://127.0.0.1:8080/"

    var cookie = ""

    var userId = ""

    private var csrfToken = ""

    private val gson = Gson()

    fun setCsrfToken(token: String, context: Context?) {
        csrfToken = token
    }

    /**
     * The session id lives on App, where UserActivity reads it, not in this object.
     */
    fun setSessionId(sessionId: String) {
        App.sessionId = sessionId
    }

    private fun <T> get(path: String, type: Type): T {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("Cookie", cookie)
        connection.setRequestProperty("X-CSRFToken", csrfToken)
        return connection.inputStream.reader().use { gson.fromJson(it, type) }
    }

    /**
     * Null becomes empty, and form encoding turns "a b&c" into "a+b%26c".
     */
    private fun encode(value: String?) = URLEncoder.encode(value ?: "", "UTF-8")

    fun searchNew(text: String, activity: FragmentActivity?): FeedResponse =
            get("search?q=" + encode(text), FeedResponse::class.java)

    /**
     * The page after source; an empty source asks for the page after cursor.
     */
    fun getFeed(cursor: String?, entityId: String?, entityType: String?, source: String?, activity: FragmentActivity?): FeedResponse =
            get("feed?id=${encode(entityId)}&type=${encode(entityType)}&cursor=${encode(if (source.isNullOrEmpty()) cursor else source)}", FeedResponse::class.java)

    /**
     * The TypeToken keeps the element type, so Gson builds StoryItem objects rather than maps.
     */
    fun stories(userId: String?, sessionId: String?, id: String?): ArrayList<StoryItem> =
            get("stories?user=${encode(userId)}&session=${encode(sessionId)}&id=${encode(id)}", object : TypeToken<ArrayList<StoryItem>>() {}.type)

    /**
     * The page of comments older than the one whose id is cursor; no cursor gives the newest page.
     */
    fun getComments(mediaId: String?, model: EntityModel?, cursor: String?): CommentsResult =
            get("comments?media=${encode(mediaId)}&cursor=${encode(cursor)}", CommentsResult::class.java)
}
