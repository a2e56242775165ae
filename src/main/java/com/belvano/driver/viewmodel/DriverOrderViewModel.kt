/*
 * Forwards a driver's order actions to DriverOrderRepository and keeps no state of its own.
 * Accepting an order reports its outcome through onComplete, while location updates and completion
 * return whatever the repository returns.
 */
package com.belvano.driver.viewmodel

import androidx.lifecycle.ViewModel
import com.belvano.driver.data.repository.DriverOrderRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class DriverOrderViewModel @Inject constructor(
    private val repo: DriverOrderRepository
) : ViewModel() {

    fun accept(orderId: String, driverId: String, onComplete: (Boolean) -> Unit) =
        repo.acceptOrder(orderId, driverId, onComplete)

    fun updateLocation(orderId: String, lat: Double, lng: Double) =
        repo.updateDriverLocation(orderId, lat, lng)

    fun complete(orderId: String) = repo.completeOrder(orderId)
}
