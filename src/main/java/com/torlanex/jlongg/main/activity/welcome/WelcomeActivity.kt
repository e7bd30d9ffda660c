package com.torlanex.jlongg.main.activity.welcome

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torlanex.jlongg.databinding.LayoutWelcomeBinding
import com.torlanex.jlongg.main.AppMainActivity

/**
 * The start page: shows the logo and the app's version, then hands over to the main page. A normal
 * start passes here, so the crash handler never records it as the page to restore.
 */
class WelcomeActivity : AppCompatActivity() {

    private lateinit var binding: LayoutWelcomeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LayoutWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvVersion.text = "V" + (packageManager.getPackageInfo(packageName, 0).versionName ?: "")
        startActivity(Intent(this, AppMainActivity::class.java).putExtras(intent))
        finish()
    }
}
