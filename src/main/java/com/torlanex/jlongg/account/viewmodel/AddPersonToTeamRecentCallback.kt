/*
 * Publishes the filtered recent contacts through postValue, which the view model's LiveData
 * accepts from any thread.
 */
package com.torlanex.jlongg.account.viewmodel

import com.torlanex.jlongg.tax.bean.TaxJgjAddrList

/**
 * 筛选并标记最近联系人后的回调
 */
internal class AddPersonToTeamRecentCallback(private val viewModel: AddPersonToTeamViewModel) : Function1<List<TaxJgjAddrList>, Unit> {
    override fun invoke(list: List<TaxJgjAddrList>) {
        viewModel.mRecentPerson.postValue(list)
    }
}
