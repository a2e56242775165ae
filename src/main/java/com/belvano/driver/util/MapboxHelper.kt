/*
 * Sets camera limits and a start position on a MapLibre map, and draws circle and line overlays
 * into its style. Each upsert method derives the source id "src_$id" and the layer id "lyr_$id"
 * from the caller's id. The first call creates both; later calls only replace the source's
 * GeoJSON, so the color, radius and width passed on later calls are ignored. Calls made before the
 * style is fully loaded return without drawing, and runtime errors from style operations are
 * caught and dropped.
 */
package com.belvano.driver.util

import android.content.Context
import com.belvano.driver.R
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

/**
 * Camera setup and GeoJSON point/line overlays for MapLibre GL maps.
 */
object MapboxHelper {

    val CENTER = LatLng(33.63, 73.07)
    /**
     * The builder keeps the extreme latitudes and longitudes of every included point, so the order
     * of the two corners does not matter; this box only limits where the camera target may go, not
     * the zoom.
     */
    private val BOUNDS = LatLngBounds.Builder().include(LatLng(33.80, 73.30)).include(LatLng(33.45, 72.80)).build()

    const val COLOR_DRIVER = 0xFF0A84FF.toInt()
    const val COLOR_PICK = 0xFF1DB954.toInt()
    const val COLOR_DEST = 0xFFE53935.toInt()
    const val COLOR_ROUTE = 0xFF1565C0.toInt()

    fun styleUrl(ctx: Context) = ctx.getString(R.string.mapbox_style_url)

    /**
     * The zoom limits are set before the camera position, so the requested zoom is applied under
     * the 4.0 to 19.0 range.
     */
    fun configureCamera(map: MapLibreMap, lockArea: Boolean = false, zoom: Double = 12.5) {
        map.setMinZoomPreference(4.0)
        map.setMaxZoomPreference(19.0)
        // Passing false does not clear bounds that an earlier call with lockArea set to true put
        // in place.
        if (lockArea) map.setLatLngBoundsForCameraTarget(BOUNDS)
        map.cameraPosition = CameraPosition.Builder().target(CENTER).zoom(zoom).build()
    }

    /**
     * Runs [block] only on a fully loaded style and swallows runtime errors from style ops.
     */
    private inline fun Style.safe(block: Style.() -> Unit) {
        if (!isFullyLoaded) return
        try { block() } catch (_: RuntimeException) {}
    }

    /** Add or update a single styled circle at a location. */
    fun upsertPoint(style: Style, id: String, lat: Double, lng: Double, color: Int, radius: Float = 8f) {
        if (!style.isFullyLoaded) return
        try {
            val point = Point.fromLngLat(lng, lat)
            // The derived source id decides between create and update, so one id always maps to
            // one source and one layer.
            val src = style.getSourceAs<GeoJsonSource>("src_$id")
            if (src == null) {
                // The source must exist before the layer that names "src_$id" is added.
                style.addSource(GeoJsonSource("src_$id", point))
                style.addLayer(
                    CircleLayer("lyr_$id", "src_$id").withProperties(
                        PropertyFactory.circleColor(color),
                        PropertyFactory.circleRadius(radius),
                        PropertyFactory.circleStrokeColor(0xFFFFFFFF.toInt()),
                        PropertyFactory.circleStrokeWidth(2.5f)
                    )
                )
            } else src.setGeoJson(point)
        } catch (_: RuntimeException) {
        }
    }

    /** Add or update a list of circle markers. */
    fun upsertPoints(style: Style, id: String, points: List<LatLng>, color: Int, radius: Float = 7f) {
        if (!style.isFullyLoaded) return
        try {
            // An empty list yields an empty FeatureCollection, which clears the markers while
            // keeping the layer.
            val features = points.map { Feature.fromGeometry(Point.fromLngLat(it.longitude, it.latitude)) }
            val fc = FeatureCollection.fromFeatures(features)
            val src = style.getSourceAs<GeoJsonSource>("src_$id")
            if (src == null) {
                style.addSource(GeoJsonSource("src_$id", fc))
                style.addLayer(
                    CircleLayer("lyr_$id", "src_$id").withProperties(
                        PropertyFactory.circleColor(color),
                        PropertyFactory.circleRadius(radius),
                        PropertyFactory.circleStrokeColor(0xFFFFFFFF.toInt()),
                        PropertyFactory.circleStrokeWidth(2f)
                    )
                )
            } else src.setGeoJson(fc)
        } catch (_: RuntimeException) {
        }
    }

    /** Draw (or replace) a route polyline. */
    fun upsertLine(style: Style, id: String, points: List<LatLng>, color: Int = COLOR_ROUTE, width: Float = 5f) {
        if (!style.isFullyLoaded) return
        try {
            // The line is drawn through the points in list order, and replacing the source swaps
            // the whole route in one step.
            val line = LineString.fromLngLats(points.map { Point.fromLngLat(it.longitude, it.latitude) })
            val src = style.getSourceAs<GeoJsonSource>("src_$id")
            if (src == null) {
                style.addSource(GeoJsonSource("src_$id", line))
                style.addLayer(
                    LineLayer("lyr_$id", "src_$id").withProperties(
                        PropertyFactory.lineColor(color),
                        PropertyFactory.lineWidth(width),
                        PropertyFactory.lineCap("round"),
                        PropertyFactory.lineJoin("round")
                    )
                )
            } else src.setGeoJson(line)
        } catch (_: RuntimeException) {}
    }
}
