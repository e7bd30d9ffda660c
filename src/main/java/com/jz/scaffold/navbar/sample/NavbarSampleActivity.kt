/*
 * Sample screen that inflates the navbar sample layout by view binding and reports navbar button
 * clicks to Tracker: the left button of navbarView1 and both buttons of navbarView3.
 */
package com.jz.scaffold.navbar.sample

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.applog.tracker.Tracker
import com.jz.scaffold.databinding.ScaffoldActivityNavbarSampleBinding

/**
 * 导航栏使用实例
 *
 */
class NavbarSampleActivity : AppCompatActivity() {

    private lateinit var binding: ScaffoldActivityNavbarSampleBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScaffoldActivityNavbarSampleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.navbarView1.setOnNavbarLeftClickListener { Tracker.onClick(it) }
        binding.navbarView3.setOnNavbarLeftClickListener { Tracker.onClick(it) }
        binding.navbarView3.setOnNavbarRightClickListener { Tracker.onClick(it) }
    }
}
