/*
 * Lets a page set up a contact attempt and hand it to a headless fragment. The chained setters
 * store listeners and parameters on the helper, and pass the listeners straight to a fragment that
 * already exists. [process] then finds or adds the fragment, gives it the stored listeners and
 * runs its process with the stored category, type and params, so [contactParams] must come before
 * [process].
 */
package com.jz.common.contact

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.interf.IContactHelper
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.contact.interf.IEvaluationCardViewListener

/**
 * Runs the contact chain for a page: a headless [ContactFragment] on the activity (or on the
 * fragment's children) does the work; one per page, found again by its tag.
 */
class ContactHelper private constructor(private val managerOf: () -> FragmentManager?) : IContactHelper {

    /**
     * These are kept here so that process can give them to a fragment added later.
     */
    private var resultListener: IContactResultListener? = null
    private var evaluationListener: IEvaluationCardViewListener? = null
    private var category: ContactCategoryEnum? = null
    private var type: ContactTypeEnum? = null
    private var params: ContactConfigParamsBean? = null

    companion object {
        private const val TAG = "com.jz.common.contact.ContactFragment"

        @JvmStatic
        fun with(activity: FragmentActivity): IContactHelper = ContactHelper { activity.supportFragmentManager }

        /**
         * A fragment without a host yields no manager, so fragment() returns null and process does
         * nothing.
         */
        @JvmStatic
        fun with(fragment: Fragment): IContactHelper =
            ContactHelper { if (fragment.host != null) fragment.childFragmentManager else null }
    }

    /** The page's contact fragment, added when [create] and none is there yet. */
    private fun fragment(create: Boolean): ContactFragment? {
        val manager = managerOf() ?: return null
        (manager.findFragmentByTag(TAG) as? ContactFragment)?.let { return it }
        // A destroyed manager cannot take a transaction, so no fragment is made then.
        if (!create || manager.isDestroyed) return null
        val fragment = ContactFragment()
        // The synchronous commit puts the fragment in place before it is used, and later
        // findFragmentByTag calls find it; it also works after the state was saved.
        manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        return fragment
    }

    override fun addContactResultListener(listener: IContactResultListener?): IContactHelper {
        resultListener = listener
        fragment(false)?.addContactResultListener(listener)
        return this
    }

    override fun addEvaluationCardViewListener(listener: IEvaluationCardViewListener?): IContactHelper {
        evaluationListener = listener
        fragment(false)?.addEvaluationCardViewListener(listener)
        return this
    }

    override fun contactParams(
        contactCategory: ContactCategoryEnum?,
        contactType: ContactTypeEnum?,
        contactConfigParamsBean: ContactConfigParamsBean?,
    ): IContactHelper {
        category = contactCategory
        type = contactType
        params = contactConfigParamsBean
        return this
    }

    override fun process() {
        val fragment = fragment(true) ?: return
        // The result listener is passed even when null, but the evaluation listener only when set,
        // so an earlier evaluation listener on the fragment stays.
        fragment.addContactResultListener(resultListener)
        evaluationListener?.let { fragment.addEvaluationCardViewListener(it) }
        // If contactParams was never called, all three values are null.
        fragment.process(category, type, params)
    }
}
