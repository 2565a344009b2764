/*
 * Shows a user's stories in a three-column grid. newInstance stores a ResultModel and an optional
 * EntityModel as serializable arguments. onViewCreated calls loadStories, which reads them back
 * into the public fields, fetches the list on the IO scheduler and fills the grid on the main
 * thread. The subscription is kept in disposable and disposed in onDestroyView so a late result is
 * not delivered to destroyed views.
 */
package unnamed

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.solrilor.app.R

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_story.*

import java.util.ArrayList

class StoryFragment : Fragment() {


    /**
     * Filled from the arguments in loadStories; a missing argument leaves the current value in
     * place.
     */
    var baseModel: ResultModel? = null
    var dataModel: EntityModel? = null
    private var disposable: Disposable? = null

    companion object {
        /**
         * Arguments survive fragment recreation, unlike constructor parameters, so the models
         * travel this way; either may be null.
         */
        fun newInstance(baseModel: ResultModel?, dataModel: EntityModel?): StoryFragment {
            val storyFragment = StoryFragment()
            val args = Bundle()
            args.putSerializable("baseModel", baseModel)
            args.putSerializable("dataModel", dataModel)
            storyFragment.arguments = args
            return storyFragment
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_story, container, false)
    }

    fun loadStories() {
        arguments?.let {
            val serializable = it.getSerializable("baseModel")
            if (serializable != null)
                // A stored value of another type would throw ClassCastException here.
                baseModel = serializable as ResultModel
        }
        arguments?.let {
            val serializable = it.getSerializable("dataModel")
            if (serializable != null)
                dataModel = serializable as EntityModel
        }
        postCaroselList.setHasFixedSize(true)
        // Three columns, matching the span count given to the spacing decoration below.
        postCaroselList.layoutManager = GridLayoutManager(activity, 3)
        Single.create<ArrayList<StoryItem>> {
            val stories: ArrayList<StoryItem>
            // With an EntityModel the request adds its sessionId and id; without one only the user
            // id is sent, and a null baseModel sends a null user id.
            if (dataModel != null)
                stories = ApiService.stories(
                    baseModel?.userId,
                    dataModel?.sessionId,
                    dataModel?.id
                )
            else
                stories = ApiService.stories(baseModel?.userId, null, null)
            // An exception thrown by ApiService.stories inside create is routed to onError instead
            // of reaching onSuccess.
            it.onSuccess(stories)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<ArrayList<StoryItem>> {
                // Runs on the main thread because of observeOn.
                override fun onSuccess(stories: ArrayList<StoryItem>) {
                    try {

                        userProgress?.visibility = View.GONE
                        // An empty list shows nullTv instead of filling the grid.
                        if (stories.size > 0) {
                            val adapter = StoryAdapter(activity!!, stories)
                            if (activity != null) {
                                val gridSpacingPixels = activity?.resources?.getDimensionPixelSize(R.dimen.spacing)
                                //Spacing between views in grid
                                postCaroselList.addItemDecoration(
                                    GridSpacingItemDecoration(
                                        3,
                                        gridSpacingPixels!!,
                                        true,
                                        0
                                    )
                                )
                                postCaroselList.adapter = adapter
                                adapter.notifyDataSetChanged()
                            } else {
                                Toast.makeText(
                                    activity,
                                    activity?.resources?.getString(R.string.error_occured),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            nullTv?.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        // Exceptions while binding are printed and dropped; the progress bar is
                        // already hidden by then, so the screen stays as it is.
                        e.printStackTrace()
                        return
                    }

                }

                override fun onSubscribe(d: Disposable) {
                    // Kept so onDestroyView can cancel a request still in flight.
                    disposable = d
                }

                override fun onError(e: Throwable) {
                    // Only hides the progress bar; no message or empty-state text is shown on
                    // failure.
                    userProgress?.visibility = View.GONE
                }
            })
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than in onCreateView because loadStories touches postCaroselList,
        // which exists only once the view is created.
        loadStories()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops delivery of a result that arrives after the views are gone; the call
        // already running on the IO thread may still finish.
        disposable?.dispose()
    }

}
