/*
 * Turns a fetched address list into the team-member items published on the view model's
 * mAddPersonToTeamLive.
 */
package com.torlanex.jlongg.account.viewmodel

import com.torlanex.jlongg.db.datacenter.entity.JgjAddrList
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList

/**
 * 添加人员到班组的回调
 */
internal class AddPersonToTeamCallback(private val persons:List<TaxJgjAddrList>,private val viewModel: AddPersonToTeamViewModel) : Function1<JgjAddrList, Unit> {
    override fun invoke(addrList: JgjAddrList) {
        val list = ArrayList<TaxJgjAddrList>()
        // Null entries are dropped, and only uid, photo, name, phone and sort letter are copied;
        // when the list itself is null, the persons given at construction are published instead.
        if(addrList.list != null){
            list.addAll(addrList.list.filterNotNull().map {
                val person = TaxJgjAddrList()
                person.setUid(it.uid)
                person.setHead_pic(it.head_pic)
                person.setReal_name(it.real_name)
                person.setTelephone(it.telephone)
                person.setSortLetters(it.sortLetters)
                person
            })
        }else{
            list.addAll(persons)
        }
        viewModel.mAddPersonToTeamLive.value = list
    }
}
