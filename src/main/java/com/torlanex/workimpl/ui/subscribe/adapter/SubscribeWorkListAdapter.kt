package com.torlanex.workimpl.ui.subscribe.adapter

import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.ui.findwork.adapter.BaseWorkListAdapter

/** The recruitments of the user's subscription: the find-work rows (a tap opens the detail). */
class SubscribeWorkListAdapter(activity: FragmentActivity) : BaseWorkListAdapter(activity)
