/*
 * Shows one image in a full-screen view for the media preview. newInstance stores the URL in the
 * fragment's arguments, onCreateView inflates the binding, and onViewCreated loads the image
 * through ImageLoadUtil while a loading indicator is visible. Tapping the image closes the hosting
 * activity. A long press opens a save dialog only when DefaultPreviewConfig.longTouchSaveImage is
 * on.
 */
package com.daltato.mediapreview

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.util.showimage.DownloadImageDialog
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.luck.picture.yupao.R
import com.luck.picture.yupao.databinding.PictureFragmentImagePreviewBinding
import com.daltato.scafold.basebinding.DataBindingConfigV2
import com.daltato.scafold.binding.BindViewMangerV2
import com.daltato.utils.picture.ImageLoadUtil

class ImagePreviewFragment : Fragment() {
    private lateinit var binding: PictureFragmentImagePreviewBinding
    companion object {

        private const val IMAGE_URL = "ImagePreviewFragment_Image_Url"

        /**
         * Keeping the URL in arguments lets the framework restore it when the fragment is
         * recreated; a null URL is stored as-is and later read back as an empty string.
         */
        fun newInstance(url: String?): ImagePreviewFragment {
            val fragment = ImagePreviewFragment()
            val bundle = Bundle()
            bundle.putString(IMAGE_URL, url)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val lbinding = BindViewMangerV2.bindFragment<PictureFragmentImagePreviewBinding>(
            this,
            inflater,
            container,
            DataBindingConfigV2(R.layout.picture_fragment_image_preview)
        )
        // Kept in the lateinit field because onViewCreated, which runs after this method, accesses
        // it.
        binding = lbinding
        return lbinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or null URL becomes "", which the loader still receives and the long-press
        // handler skips.
        val imagePath = arguments?.getString(IMAGE_URL)?:""
        binding.run {
            loading.visibility = View.VISIBLE
            ImageLoadUtil.loadImage(requireContext(),imagePath,view = photoView,listener = object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The indicator is hidden on failure as well as success; returning false
                    // leaves Glide's default target handling in place.
                    binding.loading.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.loading.visibility = View.GONE
                    return false
                }
            })

            photoView.setOnClickListener {
                activity?.finish()
            }
        }
        // The flag is read once when the view is created, so changing it afterward does not affect
        // an already shown page.
        if(DefaultPreviewConfig.longTouchSaveImage) {
            binding.photoView.setOnLongClickListener {
                if(imagePath.isNotEmpty()) DownloadImageDialog.showDialog(childFragmentManager,imagePath)
                // Returning false reports the long click as not consumed.
                false
            }
        }
    }
}
