/*
 * The photo list lives in photos, which PhotoAdapter reads directly. showPhotos is the only place
 * that replaces it, and it then redraws, moves to a clamped page and updates the index text.
 * onCreate first shows the photos from the intent. For a recruitment that is not the user's own
 * and has a non-zero pid, it then observes the view model's detail LiveData, asks it to load, and
 * swaps in the fresh list when it differs. The page callback keeps the "n/total" text in step with
 * swipes.
 */
package com.torlanex.workimpl.ui.companyphoto

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.workimpl.databinding.WorkActivityPreviewCompanyPhotoBinding
import com.torlanex.workimpl.bean.PreviewCompanyPhotoParamsBean

/**
 * The company photos of a recruitment's publisher, one a page, from [EXTRA_INDEX]. The photos
 * handed in show at once; for another's recruitment its detail is loaded again and its photos
 * replace them; when they changed the page closes with RESULT_OK, so the detail refreshes.
 */
@Route(path = PreviewCompanyPhotoActivity.ROUTE)
class PreviewCompanyPhotoActivity : BasicActivity<PreviewCompanyPhotoViewModel>() {
    private lateinit var mViewBinding: WorkActivityPreviewCompanyPhotoBinding
    /**
     * Starts empty, so the adapter reports zero items until showPhotos runs.
     */
    private var photos: List<String> = emptyList()

    override fun createViewModel(): PreviewCompanyPhotoViewModel =
        ViewModelProvider(this).get(PreviewCompanyPhotoViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityPreviewCompanyPhotoBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        val params = intent.getParcelableExtra<PreviewCompanyPhotoParamsBean>(EXTRA_PARAMS)
        mViewBinding.ivClose.setOnClickListener { finish() }
        mViewBinding.vpPhotos.adapter = PhotoAdapter()
        mViewBinding.vpPhotos.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = showIndex(position)
        })
        // Missing params give an empty list, and a missing index gives page 0.
        showPhotos(params?.photos.orEmpty(), intent.getIntExtra(EXTRA_INDEX, 0))
        // A null pid counts as 0, so no reload is made.
        if (params != null && !params.isSelf && (params.pid ?: 0L) != 0L) {
            // A null repo or missing company info gives an empty list, which counts as a change if
            // photos were shown.
            mViewModel.mWorkDetailLiveData.observe(this) { repo ->
                val fresh = repo?.publish_user?.company_info?.companyPhotos.orEmpty()
                // List equality compares the URLs in order, so the same photos in another order
                // also count as changed.
                if (fresh != photos) {
                    setResult(RESULT_OK)
                    // Keeps the current page, clamped if the new list is shorter.
                    showPhotos(fresh, mViewBinding.vpPhotos.currentItem)
                }
            }
            mViewModel.getWorkDetail(params)
        }
    }

    private fun showPhotos(list: List<String>, index: Int) {
        photos = list
        mViewBinding.vpPhotos.adapter?.notifyDataSetChanged()
        // The upper bound is lifted to 0 for an empty list so coerceIn gets a valid range; for
        // example, index 5 with 3 photos moves to page 2.
        mViewBinding.vpPhotos.setCurrentItem(index.coerceIn(0, (list.size - 1).coerceAtLeast(0)), false)
        // Reads currentItem back, so the text matches the page actually set even when no
        // page-change callback fires.
        showIndex(mViewBinding.vpPhotos.currentItem)
    }

    private fun showIndex(position: Int) {
        // Blank when there are no photos, rather than "1/0".
        mViewBinding.tvIndex.text = if (photos.isEmpty()) "" else "${position + 1}/${photos.size}"
    }

    private inner class PhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each URL goes through HandleLoadImageUtils before Glide loads it into the full-size
            // ImageView.
            Glide.with(holder.itemView).load(HandleLoadImageUtils.getLoadUrl(photos[position])).into(holder.itemView as ImageView)
        }

        override fun getItemCount(): Int = photos.size
    }

    companion object {
        const val ROUTE = "/work_impl/preview_company_photo"
        const val EXTRA_INDEX = "current_index"
        const val EXTRA_PARAMS = "params"

        /**
         * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, as starting
         * from such a context needs it.
         */
        fun start(context: Context, currentPosition: Int, params: PreviewCompanyPhotoParamsBean?) {
            context.startActivity(Intent(context, PreviewCompanyPhotoActivity::class.java)
                .putExtra(EXTRA_INDEX, currentPosition)
                .putExtra(EXTRA_PARAMS, params as android.os.Parcelable?)
                .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }
}
