/*
 * Gives typed access to the six views of the fragment_driver_order_details layout under a
 * ScrollView root. Either inflate overload inflates the layout and hands the root to bind. bind
 * looks up each view by id and constructs the binding only when all six are found. Layout ids here
 * are snake_case and map to camelCase fields, e.g. btn_mark_delivered becomes btnMarkDelivered, so
 * R.id names differ from the field names.
 */
package com.belvano.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belvano.driver.R;

/**
 * Only bind creates instances, so every field is set once and is non-null.
 */
public final class FragmentDriverOrderDetailsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnMarkDelivered;

  @NonNull
  public final MaterialButton btnNavigate;

  /**
   * Stored only as a reference; the binding never calls a MapView method.
   */
  @NonNull
  public final org.maplibre.android.maps.MapView orderMap;

  @NonNull
  public final TextView tvEta;

  @NonNull
  public final TextView tvOrderId;

  @NonNull
  public final TextView tvOrderInfo;

  private FragmentDriverOrderDetailsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnMarkDelivered, @NonNull MaterialButton btnNavigate,
      @NonNull org.maplibre.android.maps.MapView orderMap, @NonNull TextView tvEta,
      @NonNull TextView tvOrderId, @NonNull TextView tvOrderInfo) {
    this.rootView = rootView;
    this.btnMarkDelivered = btnMarkDelivered;
    this.btnNavigate = btnNavigate;
    this.orderMap = orderMap;
    this.tvEta = tvEta;
    this.tvOrderId = tvOrderId;
    this.tvOrderInfo = tvOrderInfo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriverOrderDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, the parent must be non-null. Inflation always returns the layout
   * root, which is then added to parent afterwards.
   */
  @NonNull
  public static FragmentDriverOrderDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_driver_order_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree with the six ids below a ScrollView root; otherwise the root cast fails with
   * ClassCastException.
   */
  @NonNull
  public static FragmentDriverOrderDetailsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups use the snake_case ids from the layout, not the field names, so renaming a field
      // does not change which view is found.
      id = R.id.btn_mark_delivered;
      MaterialButton btnMarkDelivered = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkDelivered == null) {
        break missingId;
      }

      id = R.id.btn_navigate;
      MaterialButton btnNavigate = ViewBindings.findChildViewById(rootView, id);
      if (btnNavigate == null) {
        break missingId;
      }

      id = R.id.order_map;
      org.maplibre.android.maps.MapView orderMap = ViewBindings.findChildViewById(rootView, id);
      if (orderMap == null) {
        break missingId;
      }

      id = R.id.tv_eta;
      TextView tvEta = ViewBindings.findChildViewById(rootView, id);
      if (tvEta == null) {
        break missingId;
      }

      id = R.id.tv_order_id;
      TextView tvOrderId = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderId == null) {
        break missingId;
      }

      id = R.id.tv_order_info;
      TextView tvOrderInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderInfo == null) {
        break missingId;
      }

      // The root is unchecked until this cast. A NestedScrollView is not a ScrollView subclass, so
      // such a root would throw ClassCastException here.
      return new FragmentDriverOrderDetailsBinding((ScrollView) rootView, btnMarkDelivered,
          btnNavigate, orderMap, tvEta, tvOrderId, tvOrderInfo);
    }
    // Only the first absent id in lookup order appears in the message, e.g.
    // "com.belvano.driver:id/btn_mark_delivered".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
