/*
 * Drives DetailActivity and CommentActivity under Robolectric against the server TestSupport
 * starts. It covers image and video display, downloads with and without the storage permission,
 * backward comment paging with its cursor, and the banner and interstitial ads that a subscription
 * turns off. Activities are built from intents carrying the same extras FeedAdapter sends.
 */
package com.solrilor.app

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.media.MediaPlayer
import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.solrilor.app.activities.CommentActivity
import com.solrilor.app.activities.DetailActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import unnamed.ApiService
import unnamed.CommentModel
import unnamed.CommentsResult
import unnamed.DetailModel
import unnamed.EntityModel
import unnamed.SharedPrefs
import java.io.File
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class DetailCommentsTest {

    private val server = TestSupport.startServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The image model has no video media. The video model's still and media are separate server
     * files, and later checks compare saved bytes with those files on disk.
     */
    private val image = DetailModel("a1", server.baseUrl + "media/red.png", null, false)
    private val video = DetailModel("a3", server.baseUrl + "media/blue.png", server.baseUrl + "media/clip.mp4", true)

    /**
     * Builds through setup, so onCreate, onStart and onResume have all run before the activity is
     * returned.
     */
    private fun detail(model: Serializable?) =
            Robolectric.buildActivity(DetailActivity::class.java, Intent().putExtra("dataObject", model)).setup().get()

    /**
     * Carries the same "mediaId" and "dataModel" extras FeedAdapter sends; the paging and ad tests
     * share it.
     */
    private val commentsIntent = Intent(app, CommentActivity::class.java)
            .putExtra("mediaId", "a1").putExtra("dataModel", EntityModel("1", "user", "", "1"))

    @Test
    fun detailShowsImageOrVideo() {
        val shown = detail(image)
        val photo = shown.findViewById<ImageView>(R.id.detailImg)
        // Glide loads off the main thread, so the test idles until a drawable arrives.
        assertTrue(TestSupport.idleUntil { photo.drawable != null })
        assertEquals(View.GONE, shown.findViewById<View>(R.id.detailVideo).visibility)
        shown.findViewById<View>(R.id.backButton).performClick()
        assertTrue(shown.isFinishing)

        val playing = detail(video)
        val videoView = playing.findViewById<VideoView>(R.id.detailVideo)
        val progress = playing.findViewById<View>(R.id.itemCaroselPb)
        assertEquals(View.VISIBLE, videoView.visibility)
        assertEquals(video.media, shadowOf(videoView).videoPath)
        // Gives this source a media info so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.media), ShadowMediaPlayer.MediaInfo(1000, 0))
        val player = MediaPlayer()
        player.setDataSource(video.media)
        player.prepare()
        // Hands the prepared player to the activity's listener, which is where looping is switched
        // on.
        shadowOf(videoView).onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)
        assertEquals(View.VISIBLE, progress.visibility)
        // The activity set this size listener on the player during onPrepared; reporting a size is
        // what hides the progress view.
        ReflectionHelpers.getField<MediaPlayer.OnVideoSizeChangedListener>(player, "mOnVideoSizeChangedListener")
                .onVideoSizeChanged(player, 32, 32)
        assertEquals(View.GONE, progress.visibility)

        // no model, or another type: an error toast, and the screen closes
        for (extra in listOf(null, "text")) {
            assertTrue(detail(extra).isFinishing)
            assertEquals(app.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun downloadSavesTheMedia() {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Scout/")
        // Lists what is in the download folder, and gives an empty list when the folder does not
        // exist yet.
        fun saved() = dir.listFiles().orEmpty().toList()
        val activity = detail(image)
        activity.findViewById<View>(R.id.download).performClick()
        // The first click only asks for the write permission; nothing downloads yet.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(75, request.requestCode)
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions)

        activity.onRequestPermissionsResult(75, request.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        // Gives any queued work a chance to run, so an empty folder afterwards shows that a denial
        // saves nothing.
        TestSupport.idleUntil(1) { false }
        assertEquals(emptyList<File>(), saved())

        activity.onRequestPermissionsResult(75, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        // A start toast comes at once, and the success toast only after the copy completes.
        assertEquals(app.getString(R.string.download), ShadowToast.getTextOfLatestToast())
        assertTrue(TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.download_success) })
        val file = saved().single()
        // The PNG is stored byte for byte under an Image<digits>.jpg name and handed to the media
        // scanner.
        assertTrue(file.name, file.name.matches(Regex("Image\\d+\\.jpg")))
        assertArrayEquals(File("stubs/server/media/red.png").readBytes(), file.readBytes())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()))

        // with the permission held it saves at once; a video as .mp4
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // No permission request this time, and the video's media file is saved, not its still.
        detail(video).findViewById<View>(R.id.download).performClick()
        assertEquals(app.getString(R.string.download), ShadowToast.getTextOfLatestToast())
        assertTrue(TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.download_success) })
        // first picks the .mp4 because the earlier .jpg is still in the folder.
        assertArrayEquals(File("stubs/server/media/clip.mp4").readBytes(), saved().first { it.name.endsWith(".mp4") }.readBytes())

        // media that the server lacks: an error, not success
        for (missing in listOf(DetailModel("a9", server.baseUrl + "media/none.png", null, false),
                DetailModel("a9", "", server.baseUrl + "media/none.mp4", true))) {
            // Each case must end on the error toast; the video case has an empty url, so its
            // missing media is what fails.
            detail(missing).findViewById<View>(R.id.download).performClick()
            assertTrue(TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_occured) })
        }
    }

    /**
     * Binds a fresh holder instead of reading laid-out rows, so any position can be read,
     * including ones off screen; text2 holds the comment text.
     */
    private fun text(rv: RecyclerView, position: Int): String {
        val adapter = rv.adapter!!
        val holder = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(holder, position)
        return holder.itemView.findViewById<TextView>(android.R.id.text2).text.toString()
    }

    @Test
    fun commentsPageBackwards() {
        val activity = Robolectric.buildActivity(CommentActivity::class.java, commentsIntent).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.commentRv)
        val layout = rv.layoutManager as LinearLayoutManager
        // With reverseLayout, position 0, the newest comment, sits at the bottom.
        assertTrue(layout.reverseLayout)
        // the newest page (4) ends on screen, so the older one (2) loads; the cursor is its oldest
        assertTrue(TestSupport.idleUntil { rv.adapter?.itemCount == 6 && activity.lastCommentId == "c1" })
        assertEquals("Newest comment", text(rv, 0))
        assertEquals("At home", text(rv, 2))
        assertEquals("First!", text(rv, 5))
        // The list opens at the newest comment.
        assertEquals(0, layout.findFirstVisibleItemPosition())
        // scrolled to the oldest: an empty page ends the paging
        rv.scrollToPosition(5)
        // Reaching the oldest row loads with cursor c1; the empty answer clears the cursor and
        // adds no rows.
        assertTrue(TestSupport.idleUntil { activity.lastCommentId == null })
        assertEquals(6, rv.adapter!!.itemCount)
        activity.findViewById<View>(R.id.backButton).performClick()
        assertTrue(activity.isFinishing)

        // Points the service at an address where the comment load fails.
        ApiService.baseUrl = "http://127.0.0.1:1/"
        val failed = Robolectric.buildActivity(CommentActivity::class.java, commentsIntent).setup().get()
        assertTrue(TestSupport.idleUntil { failed.findViewById<View>(R.id.commentWarnTv).visibility == View.VISIBLE })
        assertEquals(View.GONE, failed.findViewById<View>(R.id.commentPb).visibility)
        // A failed load leaves the cursor as it started, never set from a page.
        assertEquals("", failed.lastCommentId)

        // the cursor: the last comment of the reversed page, none after an empty or missing page
        failed.updateLastCommentId(CommentsResult(arrayListOf(CommentModel("c9"), CommentModel("c8"))))
        assertEquals("c8", failed.lastCommentId)
        failed.updateLastCommentId(CommentsResult(ArrayList()))
        assertNull(failed.lastCommentId)
        // The cursor is set again before each call, so the null afterwards shows that the call
        // cleared it.
        failed.lastCommentId = "c8"
        failed.updateLastCommentId(CommentsResult(null))
        assertNull(failed.lastCommentId)
        failed.lastCommentId = "c8"
        failed.updateLastCommentId(null)
        assertNull(failed.lastCommentId)
    }

    @Test
    fun adsUnlessSubscribed() {
        // The request list is shared, so it is emptied to count only this test's interstitials.
        InterstitialAd.requested.clear()
        val free = Robolectric.buildActivity(CommentActivity::class.java, commentsIntent).setup()
        val banner = free.get().findViewById<AdView>(R.id.adView)
        assertEquals(View.VISIBLE, banner.visibility)
        assertNotNull(banner.request)
        // setup has already resumed once, so "Count" holds 1; each later resume adds one.
        assertEquals(1, SharedPrefs.getInt(app, "Count"))
        free.pause().resume().pause().resume()
        assertEquals(3, SharedPrefs.getInt(app, "Count"))
        assertEquals(0, InterstitialAd.requested.size)
        free.pause().resume()
        // The fourth resume resets "Count" to 0 and requests a single interstitial.
        assertEquals(0, SharedPrefs.getInt(app, "Count"))
        val interstitial = InterstitialAd.requested.single()
        assertEquals("ca-app-pub-0000000000000000/0000000000", interstitial.adUnitId)
        // it shows once it has loaded
        interstitial.adListener!!.onAdLoaded()
        assertTrue(interstitial.shown)

        // A "subs" purchase plus setupBillingClient makes the app subscribed, as in AppTest.
        BillingClient.purchases["subs"] = listOf(Purchase("monthly"))
        try {
            (app as App).setupBillingClient()
            // With "Count" at 3, one more resume would trigger an interstitial for a user without
            // a subscription.
            SharedPrefs.putInt(app, 3, "Count")
            val paid = Robolectric.buildActivity(CommentActivity::class.java, commentsIntent).setup()
            paid.pause().resume()
            val paidBanner = paid.get().findViewById<AdView>(R.id.adView)
            assertEquals(View.GONE, paidBanner.visibility)
            assertNull(paidBanner.request)
            assertEquals(3, SharedPrefs.getInt(app, "Count"))
            // The count is still the one from the earlier run: a subscriber's resume neither
            // counts nor requests an ad.
            assertEquals(1, InterstitialAd.requested.size)
        } finally {
            // Restores the shared billing state for the tests that follow.
            BillingClient.purchases.clear()
            App.subscribed = false
        }
    }
}
