/*
 * Binds the views of the fragment_driver_orders layout, whose root is a LinearLayout, to nine
 * typed final fields so callers reach them without further lookups. Both inflate overloads inflate
 * the layout and pass its root to bind. bind searches for each required child in a fixed order and
 * builds the binding only when all nine are found; otherwise it throws with the first missing id.
 * Each bind call performs fresh lookups and returns a new instance holding only these view
 * references.
 */
package com.belvano.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.belvano.driver.R;

/**
 * Each field is non-null by construction: the constructor is private and only bind calls it, after
 * every lookup has succeeded.
 */
public final class FragmentDriverOrdersBinding implements ViewBinding {
  /**
   * Kept apart from the nine public fields because bind casts the view it is given instead of
   * searching for it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView activeDeliveryBanner;

  @NonNull
  public final MaterialButton btnCancelPendingBid;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final MaterialCardView pendingBidBanner;

  @NonNull
  public final RecyclerView rvOrders;

  @NonNull
  public final TextView tvComingSubtitle;

  @NonNull
  public final TextView tvPendingBidCountdown;

  @NonNull
  public final TextView tvPendingBidSubtitle;

  @NonNull
  public final TextView tvPendingBidTitle;

  private FragmentDriverOrdersBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView activeDeliveryBanner, @NonNull MaterialButton btnCancelPendingBid,
      @NonNull LinearLayout emptyState, @NonNull MaterialCardView pendingBidBanner,
      @NonNull RecyclerView rvOrders, @NonNull TextView tvComingSubtitle,
      @NonNull TextView tvPendingBidCountdown, @NonNull TextView tvPendingBidSubtitle,
      @NonNull TextView tvPendingBidTitle) {
    this.rootView = rootView;
    this.activeDeliveryBanner = activeDeliveryBanner;
    this.btnCancelPendingBid = btnCancelPendingBid;
    this.emptyState = emptyState;
    this.pendingBidBanner = pendingBidBanner;
    this.rvOrders = rvOrders;
    this.tvComingSubtitle = tvComingSubtitle;
    this.tvPendingBidCountdown = tvPendingBidCountdown;
    this.tvPendingBidSubtitle = tvPendingBidSubtitle;
    this.tvPendingBidTitle = tvPendingBidTitle;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriverOrdersBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means LayoutInflater ignores the layout params declared on the root element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriverOrdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_driver_orders, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriverOrdersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order of checks decides the reported id: if tvPendingBidCountdown and tvPendingBidTitle
    // are both absent, the message names tvPendingBidCountdown because it is checked first.
    missingId: {
      id = R.id.activeDeliveryBanner;
      MaterialCardView activeDeliveryBanner = ViewBindings.findChildViewById(rootView, id);
      if (activeDeliveryBanner == null) {
        break missingId;
      }

      id = R.id.btnCancelPendingBid;
      MaterialButton btnCancelPendingBid = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelPendingBid == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.pendingBidBanner;
      MaterialCardView pendingBidBanner = ViewBindings.findChildViewById(rootView, id);
      if (pendingBidBanner == null) {
        break missingId;
      }

      // The resource id is rv_orders while the field is rvOrders, so searches of the layout must
      // use the id form.
      id = R.id.rv_orders;
      RecyclerView rvOrders = ViewBindings.findChildViewById(rootView, id);
      if (rvOrders == null) {
        break missingId;
      }

      id = R.id.tvComingSubtitle;
      TextView tvComingSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvComingSubtitle == null) {
        break missingId;
      }

      id = R.id.tvPendingBidCountdown;
      TextView tvPendingBidCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvPendingBidCountdown == null) {
        break missingId;
      }

      id = R.id.tvPendingBidSubtitle;
      TextView tvPendingBidSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPendingBidSubtitle == null) {
        break missingId;
      }

      id = R.id.tvPendingBidTitle;
      TextView tvPendingBidTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPendingBidTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayout, even if every
      // child was found.
      return new FragmentDriverOrdersBinding((LinearLayout) rootView, activeDeliveryBanner,
          btnCancelPendingBid, emptyState, pendingBidBanner, rvOrders, tvComingSubtitle,
          tvPendingBidCountdown, tvPendingBidSubtitle, tvPendingBidTitle);
    }
    // getResourceName gives the qualified form, for example com.belvano.driver:id/rv_orders.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
