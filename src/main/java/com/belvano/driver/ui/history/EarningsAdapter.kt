/*
 * Shows a list of earnings as rows that are all inflated from one layout. Each row's views are
 * looked up once in its holder and filled in on bind. setItems replaces the whole list and redraws
 * every row.
 */
package com.belvano.driver.ui.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvano.driver.R
import com.belvano.driver.util.TankerSize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EarningsAdapter(private var items: List<EarningItem>) :
    RecyclerView.Adapter<EarningsAdapter.VH>() {

    /**
     * Uses a twelve-hour clock with an AM/PM marker, in the device's default locale. All binds of
     * this adapter share this one formatter.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_earning, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.title.text   = TankerSize.labelWithLitres(holder.itemView.context, item.capacity)
        holder.icon.setImageResource(TankerSize.iconRes(item.capacity))
        holder.address.text = item.address
        holder.date.text    = dateFormat.format(Date(item.timestamp))
        // toInt truncates the price, so 499.99 shows as Rs. 499.
        holder.amount.text  = "Rs. ${item.price.toInt()}"
    }

    override fun getItemCount() = items.size

    fun setItems(newItems: List<EarningItem>) {
        items = newItems
        // No diff is computed, so every visible row is bound again.
        notifyDataSetChanged()
    }

    /**
     * Finds the five row views once per holder so that later binds can reuse them.
     */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val title:   TextView  = v.findViewById(R.id.tvEarningTitle)
        val icon:    ImageView = v.findViewById(R.id.ivEarningIcon)
        val address: TextView  = v.findViewById(R.id.tvEarningAddress)
        val date:    TextView  = v.findViewById(R.id.tvEarningDate)
        val amount:  TextView  = v.findViewById(R.id.tvEarningAmount)
    }
}
