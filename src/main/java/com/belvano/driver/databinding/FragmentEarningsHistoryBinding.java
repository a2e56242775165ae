/*
 * Binds the views of the fragment_earnings_history layout, whose root is a LinearLayout, to four
 * typed final fields. The inflate overloads inflate the layout and pass its root to bind. bind
 * looks up each of the four children in order and either returns a new binding holding them or
 * throws naming the first id it could not find.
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

import com.belvano.driver.R;

/**
 * All four public fields are non-null once a binding exists, because only bind reaches the private
 * constructor, and only after every lookup succeeds.
 */
public final class FragmentEarningsHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout emptyEarnings;

  @NonNull
  public final RecyclerView rvEarningsHistory;

  @NonNull
  public final TextView tvTotalDeliveries;

  @NonNull
  public final TextView tvTotalEarnings;

  private FragmentEarningsHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout emptyEarnings, @NonNull RecyclerView rvEarningsHistory,
      @NonNull TextView tvTotalDeliveries, @NonNull TextView tvTotalEarnings) {
    this.rootView = rootView;
    this.emptyEarnings = emptyEarnings;
    this.rvEarningsHistory = rvEarningsHistory;
    this.tvTotalDeliveries = tvTotalDeliveries;
    this.tvTotalEarnings = tvTotalEarnings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEarningsHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEarningsHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in the inflate call; adding to parent happens only in the check
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_earnings_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEarningsHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If emptyEarnings and tvTotalEarnings are both missing, the error names emptyEarnings, since
    // checks run from the first field to the last.
    missingId: {
      id = R.id.emptyEarnings;
      LinearLayout emptyEarnings = ViewBindings.findChildViewById(rootView, id);
      if (emptyEarnings == null) {
        break missingId;
      }

      id = R.id.rvEarningsHistory;
      RecyclerView rvEarningsHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvEarningsHistory == null) {
        break missingId;
      }

      id = R.id.tvTotalDeliveries;
      TextView tvTotalDeliveries = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDeliveries == null) {
        break missingId;
      }

      id = R.id.tvTotalEarnings;
      TextView tvTotalEarnings = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalEarnings == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new FragmentEarningsHistoryBinding((LinearLayout) rootView, emptyEarnings,
          rvEarningsHistory, tvTotalDeliveries, tvTotalEarnings);
    }
    // getResourceName turns the numeric id into a qualified resource name so the exception message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
