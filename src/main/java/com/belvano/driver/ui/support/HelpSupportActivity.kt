/*
 * Builds the driver help screen. The toolbar's back icon closes it, two cards open the phone
 * dialer or an email app with support details filled in, and the question/answer pairs are
 * inflated one by one into a list of rows whose answers expand and collapse on tap. Each row keeps
 * its open or closed state only in its own answer view's visibility.
 */
package com.belvano.driver.ui.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.belvano.driver.R

class HelpSupportActivity : AppCompatActivity() {

    // Driver-focused FAQs.
    private val faqs = listOf(
        "How do I accept orders?" to
            "Go to the Orders tab to see available deliveries near you. Tap an order to view details, then tap \"Accept Order\" to claim it.",
        "When do I get paid?" to
            "Earnings are credited after each completed delivery. You can see your daily and total earnings on the Home and Earnings tabs.",
        "How do I navigate to a customer?" to
            "After accepting an order, open its details and tap \"Navigate\" to launch turn-by-turn directions to the delivery location.",
        "How do I go offline?" to
            "Toggle the Online/Offline switch on the Home screen or in your Profile. While offline you won't receive new order requests.",
        "What if I can't complete a delivery?" to
            "Contact driver support immediately using the options above so we can reassign the order and assist the customer."
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_support)

        // Finishing returns to whichever screen launched this activity.
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // Contact channels with driver-support targets.
        findViewById<MaterialCardView>(R.id.cardCall).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100")))
        }
        findViewById<MaterialCardView>(R.id.cardEmail).setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:drivers@delivery-support.example")).apply {
                putExtra(Intent.EXTRA_SUBJECT, "Example Driver Support")
            }
            // Any exception from the launch, such as when no app handles mailto, is swallowed, so
            // the tap simply does nothing instead of crashing.
            try { startActivity(intent) } catch (_: Exception) { }
        }

        // Render FAQs with an expand/collapse interaction.
        val container = findViewById<LinearLayout>(R.id.faqContainer)
        val inflater = LayoutInflater.from(this)
        faqs.forEach { (question, answer) ->
            val item = inflater.inflate(R.layout.item_faq, container, false)
            val tvQ = item.findViewById<TextView>(R.id.tvFaqQuestion)
            val tvA = item.findViewById<TextView>(R.id.tvFaqAnswer)
            val chevron = item.findViewById<ImageView>(R.id.ivFaqChevron)
            val header = item.findViewById<View>(R.id.faqHeader)
            tvQ.text = question
            tvA.text = answer
            header.setOnClickListener {
                // Any visibility other than VISIBLE counts as collapsed. Example: answer GONE, tap
                // gives expand=true, so VISIBLE with the chevron at 90; tap again gives GONE and
                // 0.
                val expand = tvA.visibility != View.VISIBLE
                tvA.visibility = if (expand) View.VISIBLE else View.GONE
                chevron.rotation = if (expand) 90f else 0f
            }
            // Rows are appended in the order of the faqs list.
            container.addView(item)
        }
    }
}
