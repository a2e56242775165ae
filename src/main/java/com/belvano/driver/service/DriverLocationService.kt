/*
 * Runs a foreground service that streams the driver's GPS position into the order record in
 * Firebase Realtime Database during a delivery. onStartCommand checks permission and promotes the
 * service to foreground. It then reads the order's destination and customer once, subscribes to
 * the order's status, and starts 5-second location updates. Each fix writes the driver's
 * coordinates with a straight-line distance and ETA, asks RouteService for a throttled road-based
 * ETA, and may push a single arrival notification to the customer. onDestroy detaches the location
 * callback and the status listener.
 */
package com.belvano.driver.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.belvano.driver.R
import com.belvano.driver.util.RouteService
import org.maplibre.android.geometry.LatLng
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class DriverLocationService : Service() {

    private lateinit var fusedClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    /**
     * Taken from the start intent; while it is null, no order fields are read or written and no
     * arrival notification is sent.
     */
    private var orderId: String? = null
    /**
     * Filled asynchronously by loadOrderDestination; until both coordinates arrive, each fix
     * writes only driverLat and driverLng.
     */
    private var destLat: Double? = null
    private var destLng: Double? = null
    /**
     * Assumed average speed for the straight-line ETA; 6.94 m/s is about 25 km/h.
     */
    private val CITY_SPEED_MPS = 6.94
    // Fires a one-shot "have arrived" customer notification when the driver
    // enters the destination radius and the order is ON_THE_WAY.
    private val arrivalRadiusM = 120.0
    /**
     * Set once the arrival payload is pushed and never cleared, so each service instance sends at
     * most one notification.
     */
    private var arrivedNotified = false
    private var customerId: String? = null
    @Volatile private var orderStatus: String = ""

    /**
     * Kept so the status listener can be detached from the same reference in watchOrderStatus and
     * onDestroy.
     */
    private var statusRef: DatabaseReference? = null
    private var statusListener: ValueEventListener? = null

    override fun onCreate() {
        super.onCreate()
        fusedClient = LocationServices.getFusedLocationProviderClient(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Because onStartCommand returns START_STICKY, the system may restart the service with a
        // null intent, which leaves orderId null.
        orderId = intent?.getStringExtra("orderId")

        // Refuse to start the location service if location permission
        // is missing, instead of crashing.
        if (!hasLocationPermission()) {
            Log.w(TAG, "location permission not granted — not starting location sharing")
            stopSelf()
            return START_NOT_STICKY
        }

        // Foreground start must succeed before any listener is registered; on failure the service
        // stops itself and asks not to be recreated.
        if (!startForegroundSafely()) {
            stopSelf()
            return START_NOT_STICKY
        }

        loadOrderDestination()
        watchOrderStatus()
        startLocationUpdates()
        return START_STICKY
    }

    private fun hasLocationPermission(): Boolean =
        androidx.core.content.ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.ACCESS_FINE_LOCATION,
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED ||
            androidx.core.content.ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED

    override fun onBind(intent: Intent?): IBinder? = null

    private fun loadOrderDestination() {
        // The order is read once; latitude and longitude accept any numeric type, and a missing or
        // non-numeric value leaves the field null.
        val id = orderId ?: return
        FirebaseDatabase.getInstance().getReference("orders").child(id)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    destLat = (snapshot.child("latitude").value as? Number)?.toDouble()
                    destLng = (snapshot.child("longitude").value as? Number)?.toDouble()
                    customerId = snapshot.child("customerId").getValue(String::class.java)
                }
                override fun onCancelled(error: DatabaseError) {}
            })
    }

    // Tracks the order status so the arrival notification only fires while ON_THE_WAY.
    private fun watchOrderStatus() {
        val id = orderId ?: return
        val ref = FirebaseDatabase.getInstance().getReference("orders").child(id).child("status")
        // Detaches any listener left from an earlier onStartCommand, so repeated starts do not
        // stack status subscriptions.
        statusListener?.let { l -> statusRef?.removeEventListener(l) }
        statusRef = ref
        statusListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing status becomes an empty string, which never matches ON_THE_WAY.
                val status = snapshot.getValue(String::class.java) ?: ""
                orderStatus = status
            }
            override fun onCancelled(error: DatabaseError) {}
        }
        ref.addValueEventListener(statusListener!!)
    }

    // One-time customer "Your driver has arrived" push when the driver is
    // within the destination radius and the order is ON_THE_WAY.
    private fun maybeNotifyArrival(lat: Double, lng: Double) {
        // Every precondition must hold on the same fix; a missing value only defers the check to
        // the next location update.
        if (arrivedNotified) return
        if (!orderStatus.equals("ON_THE_WAY", ignoreCase = true)) return
        val dLat = destLat ?: return
        val dLng = destLng ?: return
        val cust = customerId ?: return
        val oid = orderId ?: return
        // For example, a fix 80 m from the destination passes the 120 m radius, while one at 150 m
        // returns and is checked again on the next fix.
        if (distanceMeters(lat, lng, dLat, dLng) > arrivalRadiusM) return
        // The flag is set before the write, so a slow or failed push is not retried.
        arrivedNotified = true
        val payload = mapOf(
            "type" to "DRIVER_ARRIVED",
            "title" to "Your driver has arrived 📍",
            "body" to "Your water tanker is at your location. Please be ready to receive your order.",
            "orderId" to oid,
            "timestamp" to System.currentTimeMillis(),
        )
        // push() creates a new unique child under notifications/<customerId>, so earlier
        // notifications are kept.
        FirebaseDatabase.getInstance().reference
            .child("notifications").child(cust).push().setValue(payload)
    }

    // Road-based driver→customer ETA for the customer's live tracking map.
    // Throttled; only refreshes when RouteService.shouldRefresh allows it.
    private var lastRouteOrigin: LatLng? = null
    /**
     * Epoch milliseconds of the last route request; 0 means no request has been made yet.
     */
    private var lastRouteAt = 0L

    private fun maybeRefreshRoutedEta(orderId: String, lat: Double, lng: Double, dLat: Double, dLng: Double) {
        val origin = LatLng(lat, lng)
        if (!RouteService.shouldRefresh(lastRouteOrigin, lastRouteAt, origin)) return
        lastRouteOrigin = origin
        // Origin and time are recorded before the request, so a null route still counts against
        // the throttle.
        lastRouteAt = System.currentTimeMillis()
        RouteService.fetch(this, origin, LatLng(dLat, dLng)) { route ->
            if (route == null) return@fetch // keep the haversine estimate already written
            // Writes the same three keys as the straight-line estimate, using road distance and
            // duration.
            FirebaseDatabase.getInstance().getReference("orders").child(orderId)
                .updateChildren(
                    mapOf(
                        "driverEtaText" to route.etaText,
                        "driverEtaSeconds" to route.durationSeconds.toLong(),
                        "driverDistanceText" to route.distanceText,
                    )
                )
        }
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6,371 km, with inputs in
     * degrees.
     */
    private fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val R = 6_371_000.0
        val dLat = toRad(lat2 - lat1)
        val dLon = toRad(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(toRad(lat1)) * cos(toRad(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        // For example, two points 0.01° of latitude apart give about 1,112 m.
        return R * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    private fun toRad(deg: Double) = deg * Math.PI / 180.0

    /**
     * Start the foreground service notification, swallowing any exception so a
     * failure never crashes the app; returns false if it could not be started.
     */
    private fun startForegroundSafely(): Boolean {
        return try {
            // The channel id must match the id given to the builder below, or the notification is
            // posted to a channel that does not exist.
            val channel = NotificationChannel(
                "driver_location",
                "Driver Location",
                NotificationManager.IMPORTANCE_LOW,
            )
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)

            val notification = androidx.core.app.NotificationCompat.Builder(
                this,
                "driver_location",
            )
                .setContentTitle("Delivering order")
                .setContentText("Sharing your location with customer")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .build()

            // From Android Q the location foreground-service type is passed to startForeground
            // explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    1,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
                )
            } else {
                startForeground(1, notification)
            }
            true
        } catch (t: Throwable) {
            Log.e(TAG, "startForeground failed — location sharing disabled", t)
            false
        }
    }

    private fun startLocationUpdates() {
        // Requests high-accuracy fixes every 5000 ms; each result triggers one Firebase update.
        val request = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            5000L,
        ).build()

        // Unregisters the callback from an earlier start, so only one callback delivers fixes.
        if (::locationCallback.isInitialized) fusedClient.removeLocationUpdates(locationCallback)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                val loc = result.lastLocation ?: return
                val oid = orderId
                if (oid != null) {
                    val etaMap = hashMapOf<String, Any>(
                        "driverLat" to loc.latitude,
                        "driverLng" to loc.longitude,
                    )
                    val dLat = destLat
                    val dLng = destLng
                    if (dLat != null && dLng != null) {
                        val distM = distanceMeters(loc.latitude, loc.longitude, dLat, dLng)
                        val etaSec = (distM / CITY_SPEED_MPS).toLong()
                        // For example, 1,500 m gives etaSec 216, ceil(3.6) = 4 min and the label
                        // "1.5 km", while 350 m gives 50 s, 1 min and "350 m". maxOf keeps the ETA
                        // at least 1 min when etaSec is 0.
                        val etaMinInt = maxOf(1, ceil(etaSec / 60.0).toInt())
                        val distLabel = if (distM >= 1000)
                            "%.1f km".format(distM / 1000.0)
                        else
                            "${distM.toInt()} m"
                        etaMap["driverDistanceText"] = distLabel
                        etaMap["driverEtaSeconds"] = etaSec
                        etaMap["driverEtaText"] = "$etaMinInt min"
                        // Road-routed ETA refresh (throttled).
                        maybeRefreshRoutedEta(oid, loc.latitude, loc.longitude, dLat, dLng)
                    }
                    // updateChildren changes only the keys in etaMap and leaves the other order
                    // fields intact.
                    FirebaseDatabase.getInstance()
                        .getReference("orders").child(oid)
                        .updateChildren(etaMap)
                }
                // Runs on every fix, even when orderId is null, but then returns early at its own
                // null checks.
                maybeNotifyArrival(loc.latitude, loc.longitude)
            }
        }

        // requestLocationUpdates can throw SecurityException if the user
        // revokes permission while we're running; stop the service then.
        try {
            // Callbacks run on the main looper.
            fusedClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        } catch (e: SecurityException) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Wrapped because locationCallback is lateinit and is never set if the service stopped
        // before startLocationUpdates, for example when permission is missing.
        try { fusedClient.removeLocationUpdates(locationCallback) } catch (_: Exception) {}
        try {
            statusListener?.let { l -> statusRef?.removeEventListener(l) }
        } catch (_: Exception) {}
        statusListener = null
        statusRef = null
    }

    companion object { private const val TAG = "DriverLocationSvc" }
}
