/*
 * Binds a list of strings, each used as the image source for one avatar item, into item views
 * inflated from ChatItemBrowsesMeMoreUserBinding. Each bind loads the string into ivUserHead, with
 * a default avatar shown if loading fails. The item whose value sits at position 0 also has its
 * root margins set to zero. Holders are built by calling the binding's static inflate method
 * through reflection.
 */
package com.torlanex.jlongg.main.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.ChatItemBrowsesMeMoreUserBinding
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter

class WorkerListBrowsesMeMoreUserAdapter(val  mActivity: FragmentActivity ) : CommonViewBindingAdapter<String, ChatItemBrowsesMeMoreUserBinding>(){
    override fun handleViewData(holder: ViewBindingHolder<ChatItemBrowsesMeMoreUserBinding>, itemData: String) {
        // The position is looked up from the item value rather than taken from the holder.
        if (getItemPosition(itemData)==0){
            val root = holder.viewBinding.root
            setMargins(root,0,0,0,0)
        }

        // A new option is built on every bind, and resFail sets the drawable shown when the load
        // fails.
        val imageLoaderOption = ImageLoaderOption()
        imageLoaderOption.resFail = R.drawable.common_img_default_avatar
        ImageLoaderProxy.instance().loadInto(itemData, holder.viewBinding.ivUserHead, imageLoaderOption)
    }


     /**
      * Does nothing unless the view's layout params are MarginLayoutParams; requestLayout is
      * needed for the new margins to take effect.
      */
     fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }




    override fun onCreateViewBindingHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewBindingHolder<ChatItemBrowsesMeMoreUserBinding> {
        // Boolean::class.java is the primitive boolean type, which matches the
        // inflate(LayoutInflater, ViewGroup, boolean) signature; passing false leaves attaching
        // the view to the list itself.
        return ViewBindingHolder(
            ChatItemBrowsesMeMoreUserBinding::class.java.getDeclaredMethod(
                "inflate",LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.java
            ).invoke(ChatItemBrowsesMeMoreUserBinding::class.java,
                LayoutInflater.from(parent.context), parent, false)as ChatItemBrowsesMeMoreUserBinding
        )
    }




}
