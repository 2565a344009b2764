/*
 * Full-screen view of one media item passed in the intent as a DetailModel. Images are shown
 * zoomable through Glide, and videos play looped in a VideoView with a spinner until the first
 * size change. A download button saves the item into a Scout folder under the public DCIM
 * directory. From API 23 it asks for write-storage permission at runtime and resumes in
 * onRequestPermissionsResult once granted. The copy runs in an RxJava Completable on the IO
 * scheduler, and its result is reported by toast on the main thread. Any exception thrown while
 * setting up the view is caught in onCreate, which shows an error toast and closes the screen.
 */
package com.solrilor.app.activities

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Toast
import android.widget.VideoView
import com.github.chrisbanes.photoview.PhotoView
import com.solrilor.app.R
import unnamed.DetailModel
import io.reactivex.Completable
import android.support.v4.app.FragmentActivity
import com.bumptech.glide.Glide
import io.reactivex.CompletableObserver
import io.reactivex.CompletableOnSubscribe
import android.support.v4.app.ActivityCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

class DetailActivity : FragmentActivity() {

    /**
     * Spinner shown while a video prepares; hidden by the video size listener.
     */
    var itemCarouselProgress: View? = null

    var downloadButton: View? = null

    var detailModel: DetailModel? = null

    /**
     * Target of the most recent image download; assigned on the IO thread and then passed to the
     * media scanner.
     */
    var imageFile: File? = null

    var videoFile: File? = null

    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult so only this request
     * starts a download.
     */
    internal val storagePermissionRequestCode = 75

    fun findDownloadButton() {
        downloadButton = findViewById(R.id.download)
    }

    fun getDetailModelFromIntent(): DetailModel {
        // The cast throws if the extra is missing or not a DetailModel; onCreate's catch turns
        // that into an error toast and finish.
        return intent.getSerializableExtra("dataObject") as DetailModel
    }

    fun setupDetailView() {
        val detailImg = findViewById<PhotoView>(R.id.detailImg)
        val detailVideo = findViewById<VideoView>(R.id.detailVideo)

        findDownloadButton()
        setupBackButton()

        itemCarouselProgress = findViewById(R.id.itemCaroselPb)

        detailModel = getDetailModelFromIntent()

        if (detailModel != null) {
            if (detailModel!!.isVideo == null) {
                Toast.makeText(this, resources.getString(R.string.error_occured), Toast.LENGTH_SHORT).show()
                finish()
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.error_occured), Toast.LENGTH_SHORT).show()
            finish()
        }

        // Images hide the video view and load the model's url, while videos play the media path,
        // so the two kinds read different model fields.
        if (!detailModel!!.isVideo) {
            detailVideo.visibility = View.GONE
            Glide.with(this).load(detailModel!!.url).into(detailImg)
        } else {
            itemCarouselProgress!!.visibility = View.VISIBLE
            detailVideo.visibility = View.VISIBLE
            // A null controller means no playback controls are shown.
            detailVideo.setMediaController(null)
            detailVideo.setVideoPath(detailModel!!.media)
            // Looping is set on prepare so the clip restarts by itself; the spinner is hidden only
            // once the player reports the video's size.
            detailVideo.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mediaPlayer: MediaPlayer) {
                    mediaPlayer.isLooping = true
                    mediaPlayer.start()

                    mediaPlayer.setOnVideoSizeChangedListener { mp, _, _ ->
                        itemCarouselProgress!!.visibility = View.GONE
                        mp.start()
                    }

                }
            })
            // VideoView records the start request and begins playback once the path has been
            // prepared.
            detailVideo.start()
        }

        downloadButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Below API 23 the permission was granted at install, so the download starts at
                // once. From API 23, if write permission is already granted the download starts at
                // once. Otherwise permission is requested and onRequestPermissionsResult continues
                // the download.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        downloadMedia(detailModel)
                    } else {
                        ActivityCompat.requestPermissions(this@DetailActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), storagePermissionRequestCode)
                    }
                } else {
                    downloadMedia(detailModel)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        try {
            setupDetailView()
        } catch (e: Exception) {
            Toast.makeText(this, resources.getString(R.string.error_occured), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            // grantResults can be empty when the request is interrupted, making grantResults[0]
            // throw; the catch turns that into an error toast.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == storagePermissionRequestCode) {
                downloadMedia(detailModel)
            }
        } catch (e: Exception) {
            Toast.makeText(this, resources.getString(R.string.error_occured), Toast.LENGTH_SHORT).show()
        }

    }

    fun setupBackButton() {
        findViewById<View>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Shows a starting toast, then copies the file off the UI thread. The two branches differ only
     * in source field (url for images, media for videos), file extension and scan listener, and
     * each caught I/O error goes to emitter.onError.
     */
    fun downloadMedia(model: DetailModel?) {

        Toast.makeText(applicationContext, resources.getString(R.string.download), Toast.LENGTH_SHORT).show()

        Completable.create(
                CompletableOnSubscribe { emitter ->

                    if (!model!!.isVideo) {
                        try {
                            // Files go to the Scout subfolder of public DCIM, created if absent;
                            // if it still does not exist after mkdirs, the copy is skipped.
                            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Scout/").path
                            val dir = File(path)

                            if (!dir.exists()) {
                                dir.mkdirs()
                            }

                            val url = URL(model.url)

                            // A millisecond timestamp keeps names apart between downloads, giving
                            // names of the form Image<millis>.jpg.
                            imageFile = File(dir, "Image" + System.currentTimeMillis() + ".jpg")

                            if (dir.exists()) {
                                imageFile!!.createNewFile()

                                val input = url.openStream()
                                val os = FileOutputStream(imageFile!!.absoluteFile)

                                try {
                                    // Copies in 1024-byte chunks until read returns -1 at end of
                                    // stream. Both streams are closed in finally even if a read
                                    // throws.
                                    val buffer = ByteArray(1024)
                                    var bytesRead: Int

                                    bytesRead = input.read(buffer)
                                    while (bytesRead > 0) {
                                        os.write(buffer, 0, bytesRead)
                                        bytesRead = input.read(buffer)
                                    }

                                } finally {
                                    os.close()
                                    input.close()
                                }
                            }

                            // Asks the media scanner to index the new file so gallery apps can
                            // list it.
                            MediaScannerConnection.scanFile(this@DetailActivity, arrayOf<String>(imageFile!!.toString()), null, ImageScanListener)

                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                            emitter.onError(e)
                        } catch (e: MalformedURLException) {
                            e.printStackTrace()
                            emitter.onError(e)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            emitter.onError(e)
                        }

                    } else {
                        try {
                            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Scout/").path
                            val dir = File(path)

                            if (!dir.exists()) {
                                dir.mkdirs()
                            }

                            val url = URL(model.media)

                            // Same naming scheme as for images, but with an .mp4 extension.
                            videoFile = File(dir, "Image" + System.currentTimeMillis() + ".mp4")

                            if (dir.exists()) {
                                videoFile!!.createNewFile()

                                val input = url.openStream()
                                val os = FileOutputStream(videoFile!!.absoluteFile)

                                try {
                                    val buffer = ByteArray(1024)
                                    var bytesRead: Int

                                    bytesRead = input.read(buffer)
                                    while (bytesRead > 0) {
                                        os.write(buffer, 0, bytesRead)
                                        bytesRead = input.read(buffer)
                                    }

                                } finally {
                                    os.close()
                                    input.close()
                                }
                            }

                            // Same scan step as for images, using the video listener.
                            MediaScannerConnection.scanFile(this@DetailActivity, arrayOf<String>(videoFile!!.toString()), null, VideoScanListener)

                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                            emitter.onError(e)
                        } catch (e: MalformedURLException) {
                            e.printStackTrace()
                            emitter.onError(e)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            emitter.onError(e)
                        }

                    }

                    // Also reached after a caught error; once onError has fired, the Completable
                    // emitter ignores this call, so the observer sees only the error.
                    emitter.onComplete()
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {}

                    // Runs on the main thread because of observeOn, so toasts can be shown
                    // directly.
                    override fun onError(e: Throwable) {
                        Toast.makeText(applicationContext, resources.getString(R.string.error_occured), Toast.LENGTH_SHORT).show()
                    }

                    override fun onComplete() {
                        Toast.makeText(applicationContext, resources.getString(R.string.download_success), Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
