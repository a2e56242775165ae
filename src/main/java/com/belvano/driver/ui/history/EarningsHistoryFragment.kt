/*
 * Lists the signed-in driver's delivered orders, newest first, with a total and a count above
 * them. onCreateView sets up an empty list and then attaches a live database listener. Each
 * callback rebuilds the whole list from the snapshot and refreshes the adapter, the totals and the
 * empty state. The query and listener are kept in fields so that onDestroyView can detach them
 * when the view goes away.
 */
package com.belvano.driver.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.belvano.driver.R
import com.belvano.driver.util.asInt
import com.belvano.driver.util.asLong

class EarningsHistoryFragment : Fragment() {

    private lateinit var adapter: EarningsAdapter
    // Query and listener behind the list, kept so onDestroyView can detach them.
    private var earningsQuery: Query? = null
    private var earningsListener: ValueEventListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_earnings_history, container, false)
        val rv             = view.findViewById<RecyclerView>(R.id.rvEarningsHistory)
        val emptyState     = view.findViewById<View>(R.id.emptyEarnings)
        val tvTotal        = view.findViewById<TextView>(R.id.tvTotalEarnings)
        val tvDeliveries   = view.findViewById<TextView>(R.id.tvTotalDeliveries)

        adapter = EarningsAdapter(emptyList())
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        // With no signed-in user, the view is returned with an empty list and no listener. The
        // empty state and list visibility stay as the layout sets them.
        val driverId = FirebaseAuth.getInstance().currentUser?.uid ?: return view
        // Only orders whose driverId equals this uid come back, and status is filtered on the
        // client below.
        FirebaseDatabase.getInstance().reference
            .child("orders")
            .orderByChild("driverId")
            .equalTo(driverId)
            .also { earningsQuery = it }
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val list = mutableListOf<EarningItem>()

                    // An order with no status becomes an empty string and is skipped like any
                    // order that is not delivered.
                    for (entry in snapshot.children) {
                        val status = entry.child("status").getValue(String::class.java) ?: ""
                        if (status != "DELIVERED") continue
                        // A price that is absent or not numeric counts as 0.0.
                        list += EarningItem(
                            capacity  = entry.child("capacity").asInt(),
                            address   = entry.child("address").getValue(String::class.java) ?: "",
                            price     = (entry.child("price").value as? Number)?.toDouble() ?: 0.0,
                            timestamp = entry.child("timestamp").asLong()
                        )
                    }

                    // Sorts by largest timestamp first, so the newest delivery is at the top.
                    list.sortByDescending { it.timestamp }
                    adapter.setItems(list)

                    // The total is summed before it is truncated, so prices of 120.5 and 80.7 show
                    // as Rs. 201 while their rows show 120 and 80.
                    val total = list.sumOf { it.price }
                    tvTotal.text      = "Rs. ${total.toInt()}"
                    tvDeliveries.text = "${list.size} deliveries"

                    emptyState.isVisible = list.isEmpty()
                    rv.isVisible         = list.isNotEmpty()
                }

                override fun onCancelled(error: DatabaseError) {}
            }).also { earningsListener = it }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops callbacks that would otherwise keep writing to the widgets of this destroyed view.
        earningsListener?.let { earningsQuery?.removeEventListener(it) }
        earningsListener = null; earningsQuery = null
    }
}
