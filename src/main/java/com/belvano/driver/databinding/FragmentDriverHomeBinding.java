/*
 * Gives typed, direct access to the views of the fragment_driver_home layout, whose root is a
 * NestedScrollView. Either inflate overload inflates R.layout.fragment_driver_home and passes its
 * root to bind. bind resolves twenty-two child views in a fixed order and feeds them to the
 * private constructor. A binding exists only when every lookup succeeds, so each public field is
 * non-null and never reassigned. The MapView is stored like the other views; the binding calls no
 * method on it.
 */
package com.belvano.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.belvano.driver.R;

/**
 * Immutable holder: the private constructor is reached only from bind, so every field is assigned
 * exactly once there.
 */
public final class FragmentDriverHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Typed by its fully qualified MapLibre name; the layout must put that MapView class, or a
   * subclass, at R.id.activeDeliveryMap, or bind throws ClassCastException.
   */
  @NonNull
  public final org.maplibre.android.maps.MapView activeDeliveryMap;

  /**
   * Each public field below holds the view found under the R.id with the same name, and its
   * declared type is enforced by the cast in bind.
   */
  @NonNull
  public final MaterialButton btnActiveCancel;

  @NonNull
  public final MaterialButton btnActiveChat;

  @NonNull
  public final MaterialButton btnActiveDelivered;

  @NonNull
  public final MaterialButton btnActiveNavigate;

  @NonNull
  public final MaterialButton btnViewOrders;

  /**
   * Cards are bound as MaterialCardView, so a plain CardView at these ids would fail the cast in
   * bind.
   */
  @NonNull
  public final MaterialCardView cardActiveDelivery;

  @NonNull
  public final MaterialCardView cardAvailableOrders;

  @NonNull
  public final RecyclerView rvRecentDeliveries;

  /**
   * MaterialSwitch is a subclass of SwitchCompat, so a SwitchCompat or a platform Switch at this
   * id would not pass the cast.
   */
  @NonNull
  public final MaterialSwitch switchOnline;

  /**
   * The remaining fields are all TextView, so any TextView subclass, such as a MaterialTextView,
   * is accepted at these ids.
   */
  @NonNull
  public final TextView tvActiveDeliveryAddr;

  @NonNull
  public final TextView tvActiveDeliveryDist;

  @NonNull
  public final TextView tvActiveDeliveryTitle;

  @NonNull
  public final TextView tvAvailableCount;

  @NonNull
  public final TextView tvDriverName;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final TextView tvNoDeliveries;

  @NonNull
  public final TextView tvOnlineLabel;

  @NonNull
  public final TextView tvSeeAllEarnings;

  @NonNull
  public final TextView tvTodayEarnings;

  @NonNull
  public final TextView tvTotalDeliveries;

  @NonNull
  public final TextView tvTotalEarned;

  /**
   * Parameter order mirrors the lookup order in bind. Most parameters share a type, so swapping
   * two of the same type would still compile while silently crossing the fields.
   */
  private FragmentDriverHomeBinding(@NonNull NestedScrollView rootView,
      @NonNull org.maplibre.android.maps.MapView activeDeliveryMap,
      @NonNull MaterialButton btnActiveCancel, @NonNull MaterialButton btnActiveChat,
      @NonNull MaterialButton btnActiveDelivered, @NonNull MaterialButton btnActiveNavigate,
      @NonNull MaterialButton btnViewOrders, @NonNull MaterialCardView cardActiveDelivery,
      @NonNull MaterialCardView cardAvailableOrders, @NonNull RecyclerView rvRecentDeliveries,
      @NonNull MaterialSwitch switchOnline, @NonNull TextView tvActiveDeliveryAddr,
      @NonNull TextView tvActiveDeliveryDist, @NonNull TextView tvActiveDeliveryTitle,
      @NonNull TextView tvAvailableCount, @NonNull TextView tvDriverName,
      @NonNull TextView tvGreeting, @NonNull TextView tvNoDeliveries,
      @NonNull TextView tvOnlineLabel, @NonNull TextView tvSeeAllEarnings,
      @NonNull TextView tvTodayEarnings, @NonNull TextView tvTotalDeliveries,
      @NonNull TextView tvTotalEarned) {
    this.rootView = rootView;
    this.activeDeliveryMap = activeDeliveryMap;
    this.btnActiveCancel = btnActiveCancel;
    this.btnActiveChat = btnActiveChat;
    this.btnActiveDelivered = btnActiveDelivered;
    this.btnActiveNavigate = btnActiveNavigate;
    this.btnViewOrders = btnViewOrders;
    this.cardActiveDelivery = cardActiveDelivery;
    this.cardAvailableOrders = cardAvailableOrders;
    this.rvRecentDeliveries = rvRecentDeliveries;
    this.switchOnline = switchOnline;
    this.tvActiveDeliveryAddr = tvActiveDeliveryAddr;
    this.tvActiveDeliveryDist = tvActiveDeliveryDist;
    this.tvActiveDeliveryTitle = tvActiveDeliveryTitle;
    this.tvAvailableCount = tvAvailableCount;
    this.tvDriverName = tvDriverName;
    this.tvGreeting = tvGreeting;
    this.tvNoDeliveries = tvNoDeliveries;
    this.tvOnlineLabel = tvOnlineLabel;
    this.tvSeeAllEarnings = tvSeeAllEarnings;
    this.tvTodayEarnings = tvTodayEarnings;
    this.tvTotalDeliveries = tvTotalDeliveries;
    this.tvTotalEarned = tvTotalEarned;
  }

  /**
   * Narrows the ViewBinding return type so callers get the NestedScrollView without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so the root's layout_ attributes have no parent to generate
   * params from, and nothing is attached.
   */
  @NonNull
  public static FragmentDriverHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since parent.addView is called directly on it.
   */
  @NonNull
  public static FragmentDriverHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root. With true, the inflater would
    // return parent instead, and bind would be handed the wrong view.
    View root = inflater.inflate(R.layout.fragment_driver_home, parent, false);
    // Adding the root by hand gives the same attached result while still binding the layout root
    // itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree that carries all twenty-two ids under a NestedScrollView root, not only
   * one inflated by this class.
   */
  @NonNull
  public static FragmentDriverHomeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.activeDeliveryMap;
      // A null result here means the id is absent below rootView. A view that is present but of
      // another class throws ClassCastException on this assignment instead.
      org.maplibre.android.maps.MapView activeDeliveryMap = ViewBindings.findChildViewById(rootView, id);
      if (activeDeliveryMap == null) {
        break missingId;
      }

      id = R.id.btnActiveCancel;
      MaterialButton btnActiveCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnActiveCancel == null) {
        break missingId;
      }

      id = R.id.btnActiveChat;
      MaterialButton btnActiveChat = ViewBindings.findChildViewById(rootView, id);
      if (btnActiveChat == null) {
        break missingId;
      }

      id = R.id.btnActiveDelivered;
      MaterialButton btnActiveDelivered = ViewBindings.findChildViewById(rootView, id);
      if (btnActiveDelivered == null) {
        break missingId;
      }

      id = R.id.btnActiveNavigate;
      MaterialButton btnActiveNavigate = ViewBindings.findChildViewById(rootView, id);
      if (btnActiveNavigate == null) {
        break missingId;
      }

      id = R.id.btnViewOrders;
      MaterialButton btnViewOrders = ViewBindings.findChildViewById(rootView, id);
      if (btnViewOrders == null) {
        break missingId;
      }

      id = R.id.cardActiveDelivery;
      MaterialCardView cardActiveDelivery = ViewBindings.findChildViewById(rootView, id);
      if (cardActiveDelivery == null) {
        break missingId;
      }

      id = R.id.cardAvailableOrders;
      MaterialCardView cardAvailableOrders = ViewBindings.findChildViewById(rootView, id);
      if (cardAvailableOrders == null) {
        break missingId;
      }

      id = R.id.rvRecentDeliveries;
      RecyclerView rvRecentDeliveries = ViewBindings.findChildViewById(rootView, id);
      if (rvRecentDeliveries == null) {
        break missingId;
      }

      id = R.id.switchOnline;
      // Lookup order decides which id is reported: if both switchOnline and tvTotalEarned are
      // absent, the message names switchOnline because it is checked first.
      MaterialSwitch switchOnline = ViewBindings.findChildViewById(rootView, id);
      if (switchOnline == null) {
        break missingId;
      }

      id = R.id.tvActiveDeliveryAddr;
      TextView tvActiveDeliveryAddr = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveDeliveryAddr == null) {
        break missingId;
      }

      id = R.id.tvActiveDeliveryDist;
      TextView tvActiveDeliveryDist = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveDeliveryDist == null) {
        break missingId;
      }

      id = R.id.tvActiveDeliveryTitle;
      TextView tvActiveDeliveryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveDeliveryTitle == null) {
        break missingId;
      }

      id = R.id.tvAvailableCount;
      TextView tvAvailableCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailableCount == null) {
        break missingId;
      }

      id = R.id.tvDriverName;
      TextView tvDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverName == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tvNoDeliveries;
      TextView tvNoDeliveries = ViewBindings.findChildViewById(rootView, id);
      if (tvNoDeliveries == null) {
        break missingId;
      }

      id = R.id.tvOnlineLabel;
      TextView tvOnlineLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineLabel == null) {
        break missingId;
      }

      id = R.id.tvSeeAllEarnings;
      TextView tvSeeAllEarnings = ViewBindings.findChildViewById(rootView, id);
      if (tvSeeAllEarnings == null) {
        break missingId;
      }

      id = R.id.tvTodayEarnings;
      TextView tvTodayEarnings = ViewBindings.findChildViewById(rootView, id);
      if (tvTodayEarnings == null) {
        break missingId;
      }

      id = R.id.tvTotalDeliveries;
      TextView tvTotalDeliveries = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDeliveries == null) {
        break missingId;
      }

      id = R.id.tvTotalEarned;
      TextView tvTotalEarned = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalEarned == null) {
        break missingId;
      }

      // Reached only after all twenty-two lookups pass. The cast throws ClassCastException when
      // the root is not a NestedScrollView, because the root itself is never looked up by id.
      return new FragmentDriverHomeBinding((NestedScrollView) rootView, activeDeliveryMap,
          btnActiveCancel, btnActiveChat, btnActiveDelivered, btnActiveNavigate, btnViewOrders,
          cardActiveDelivery, cardAvailableOrders, rvRecentDeliveries, switchOnline,
          tvActiveDeliveryAddr, tvActiveDeliveryDist, tvActiveDeliveryTitle, tvAvailableCount,
          tvDriverName, tvGreeting, tvNoDeliveries, tvOnlineLabel, tvSeeAllEarnings,
          tvTodayEarnings, tvTotalDeliveries, tvTotalEarned);
    }
    // The message carries the resolved name, e.g. "com.belvano.driver:id/tvTotalEarned",
    // rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    // Because a NullPointerException is thrown here, bind never returns null and callers need no
    // null check on its result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
