/*
 * Keeps a per-user search history of addresses as one JSON list in the data store, newest first,
 * at most 10 entries, with no two entries sharing a title. Writes run on a cached thread pool;
 * reads and clearing run on the calling thread.
 */
package com.torlanex.workimpl.repo

import com.torlanex.workimpl.ui.addressselector.SearchAddressBean
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.JgjCommonThreadPools

/*
    获取 带有sp存储和历史记录的 地址搜索仓库
*/
class WorkSearchAddressRepository {

    companion object{
        private const val KEY_SEARCH_ADDRESS_HISTORY = "search_address_history"
    }

    /**
     * The store name adds the user id to the key, so each user gets a separate history; it is
     * fixed once, when the repository is built.
     */
    private var storeName = ""

    init {
        storeName = KEY_SEARCH_ADDRESS_HISTORY + UserManager.getUserId()
    }

    //存储 历史搜索 数据
    fun storeHistoryData(addressBean: SearchAddressBean){

        JgjCommonThreadPools.getCachedThreadPool().execute {

            val listData: MutableList<SearchAddressBean> = getHistoryData()

            // An earlier entry with the same title is removed, and if 10 entries remain the oldest
            // is dropped. For example, 10 entries with no match become 9 and then 10 after the
            // add, and 10 with one match become 9 then 10.
            if (listData.isNotEmpty()){
                listData.firstOrNull { it.title == addressBean.title }
                    ?.let { listData.remove(it) }

                if (listData.size >= 10) {
                    listData.removeAt(listData.size - 1)
                }
            }

            // Index 0 holds the newest search.
            listData.add(0,addressBean)

            // If serializing returns null, an empty string is stored, which getHistoryData reads
            // back as an empty list.
            val json = JsonProxy.instance().toJson(listData) ?: ""

            DataStoreProxy.instance().putValue(KEY_SEARCH_ADDRESS_HISTORY, json, storeName)

        }
    }

    //获取 历史数据
    fun getHistoryData(): MutableList<SearchAddressBean>{
        val historyStr = DataStoreProxy.instance().getValue(KEY_SEARCH_ADDRESS_HISTORY, "", storeName)
        // An empty stored string, such as after clearHistoryData, yields a new empty ArrayList
        // instead of being parsed.
        val listData: MutableList<SearchAddressBean> = if (historyStr.isEmpty()) {
            ArrayList()
        } else {
            JsonProxy.instance().jsonToList<SearchAddressBean>(historyStr, SearchAddressBean::class.java)
        }
        return listData
    }

    //清除 历史数据
    fun clearHistoryData(){
        DataStoreProxy.instance().putValue(KEY_SEARCH_ADDRESS_HISTORY, "", storeName)
    }


}
