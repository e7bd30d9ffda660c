/*
 * A demo screen for CommonRefreshLayoutContainer. onCreate inflates the view binding, then wires
 * in the adapter and the refresh and load-more listeners, and calls autoRequestData. Each listener
 * replies after a two-second postDelayed with a batch from initData. Refresh passes true and
 * load-more passes false. The count field, which only refresh resets, caps how many non-empty
 * batches are produced.
 */
package com.jz.scaffold.refresh.sample

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jz.scaffold.databinding.ScaffoldActivityRefreshSampleBinding
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer

class RefreshSampleActivity : AppCompatActivity() {
    private var refreshLayoutContainer: CommonRefreshLayoutContainer? = null
    private val adapter: RefreshSampleAdapter = RefreshSampleAdapter()

    private var count = 0
    private lateinit var binding: ScaffoldActivityRefreshSampleBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScaffoldActivityRefreshSampleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initRV()
    }

    private fun initRV() {
        refreshLayoutContainer = binding.refreshLayoutContainer
        refreshLayoutContainer?.bindAdapter(adapter)
        refreshLayoutContainer?.addOnRefreshListener { _ ->  refresh() }
        refreshLayoutContainer?.addOnLoadMoreListener { _ -> loadMore() }

        refreshLayoutContainer?.autoRequestData()
    }

    private fun refresh() {
        count = 0

        refreshLayoutContainer?.postDelayed({
            refreshLayoutContainer?.setData(initData(), true)
        }, 2000)
    }

    private fun loadMore() {
        refreshLayoutContainer?.postDelayed({
            refreshLayoutContainer?.setData(initData(), false)
        }, 2000)
    }

    private fun initData(): List<String> {
        val data: MutableList<String> = ArrayList()
        // Only four batches of 20 rows are produced. For example, after one refresh and three
        // load-mores count is 4, so the next load-more passes an empty list.
        if (count < 4) {
            count++
            for (i in 0..19) {
                data.add(i.toString() + "-" + System.currentTimeMillis())
            }
        }
        return data
    }
}
