/*
 * Shows a three-page intro pager with indicator dots once per install, then routes either to the
 * main screen or to sign-in. A boolean in the app_prefs shared preferences records that the intro
 * was finished or skipped. When the flag is already set, onCreate forwards at once without
 * inflating a layout. A page-change callback keeps the dots, the button label and the skip
 * visibility in step with the current page.
 */
package com.belvano.driver.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.belvano.driver.R
import com.belvano.driver.ui.home.DriverMainActivity

class OnboardingActivity : AppCompatActivity() {

    private data class Page(val title: String, val subtitle: String, val icon: Int)

    private val pages = listOf(
        Page("Deliver & Earn",    "Accept water delivery orders near you and earn on every trip.",           R.drawable.ic_water_tanker),
        Page("Navigate with Ease", "See pickup and drop-off on the map with turn-by-turn directions.",      R.drawable.ic_navigation),
        Page("Track Your Earnings", "Watch your daily and total earnings grow with every delivery.",        R.drawable.ic_earnings)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)

        /**
         * goNext runs before setContentView, so returning users never see the layout.
         */
        if (prefs.getBoolean("seen_onboarding", false)) { goNext(); return }
        setContentView(R.layout.activity_onboarding)

        val viewPager    = findViewById<ViewPager2>(R.id.viewPager)
        val dotsContainer = findViewById<LinearLayout>(R.id.dotsContainer)
        val btnNext      = findViewById<MaterialButton>(R.id.btnNext)
        val btnSkip      = findViewById<TextView>(R.id.btnSkip)

        /**
         * Skip and the last-page Next both route here, so either one sets the flag. apply writes
         * it asynchronously.
         */
        fun finishOnboarding() { prefs.edit().putBoolean("seen_onboarding", true).apply(); goNext() }

        viewPager.adapter = OnboardingAdapter()

        /**
         * There is one dot per page. The active dot gets the active drawable and a 60-pixel
         * minimum width, while the others get 22, so the current page shows as a wider dot.
         */
        val dots = arrayOfNulls<View>(pages.size)
        pages.indices.forEach { i ->
            dots[i] = View(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { setMargins(6, 0, 6, 0) }
                setBackgroundResource(if (i == 0) R.drawable.bg_dot_active else R.drawable.bg_dot_inactive)
                minimumWidth = if (i == 0) 60 else 22; minimumHeight = 22
            }
            dotsContainer.addView(dots[i])
        }

        btnSkip.setOnClickListener { finishOnboarding() }
        btnNext.setOnClickListener {
            // On pages 0 and 1 this advances one page; on the last page, index 2, it completes
            // onboarding the same way Skip does.
            if (viewPager.currentItem < pages.size - 1) viewPager.currentItem++ else finishOnboarding()
        }

        /**
         * onPageSelected fires for swipes as well as button taps, so the dot and button state
         * follow the page however it changed.
         */
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                dots.forEachIndexed { i, dot ->
                    dot?.setBackgroundResource(if (i == position) R.drawable.bg_dot_active else R.drawable.bg_dot_inactive)
                    dot?.minimumWidth = if (i == position) 60 else 22
                }
                btnNext.text = if (position == pages.size - 1) "Get Started" else "Next"
                // INVISIBLE, unlike GONE, keeps the skip view's space, so the row does not reflow
                // on the last page.
                btnSkip.visibility = if (position == pages.size - 1) View.INVISIBLE else View.VISIBLE
            }
        })
    }

    private fun goNext() {
        // The target depends only on whether any Firebase user is signed in. No task flags are set
        // here; finish removes this screen from the back stack.
        startActivity(
            Intent(
                this,
                if (FirebaseAuth.getInstance().currentUser != null) DriverMainActivity::class.java
                else DriverAuthActivity::class.java
            )
        )
        finish()
    }

    /**
     * Binds entries of pages by position, and the item count is the list size, so the pager and
     * the dots always have the same length.
     */
    private inner class OnboardingAdapter : RecyclerView.Adapter<OnboardingAdapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val icon: ImageView = v.findViewById(R.id.ivOnboardImage)
            val title: TextView = v.findViewById(R.id.tvOnboardTitle)
            val subtitle: TextView = v.findViewById(R.id.tvOnboardSubtitle)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_onboarding, parent, false))
        override fun onBindViewHolder(holder: VH, position: Int) {
            val p = pages[position]
            holder.icon.setImageResource(p.icon); holder.title.text = p.title; holder.subtitle.text = p.subtitle
        }
        override fun getItemCount() = pages.size
    }
}
