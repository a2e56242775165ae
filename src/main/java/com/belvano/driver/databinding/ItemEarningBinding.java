/*
 * Binds the views of the item_earning layout, whose root is a MaterialCardView, to an image and
 * four text views held in final fields. Both inflate overloads end in bind, which checks the five
 * children in field order and either returns a new binding or throws naming the first missing id.
 */
package com.belvano.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.belvano.driver.R;

/**
 * A binding exists only after all five lookups succeed, so every public field is non-null.
 */
public final class ItemEarningBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivEarningIcon;

  @NonNull
  public final TextView tvEarningAddress;

  @NonNull
  public final TextView tvEarningAmount;

  @NonNull
  public final TextView tvEarningDate;

  @NonNull
  public final TextView tvEarningTitle;

  private ItemEarningBinding(@NonNull MaterialCardView rootView, @NonNull ImageView ivEarningIcon,
      @NonNull TextView tvEarningAddress, @NonNull TextView tvEarningAmount,
      @NonNull TextView tvEarningDate, @NonNull TextView tvEarningTitle) {
    this.rootView = rootView;
    this.ivEarningIcon = ivEarningIcon;
    this.tvEarningAddress = tvEarningAddress;
    this.tvEarningAmount = tvEarningAmount;
    this.tvEarningDate = tvEarningDate;
    this.tvEarningTitle = tvEarningTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEarningBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means LayoutInflater ignores the layout params on the root card element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call; the view is added to parent only by the check below,
    // which needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_earning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEarningBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With tvEarningAmount and tvEarningDate both missing, the error names tvEarningAmount, the
    // earlier of the two checks.
    missingId: {
      id = R.id.ivEarningIcon;
      ImageView ivEarningIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEarningIcon == null) {
        break missingId;
      }

      id = R.id.tvEarningAddress;
      TextView tvEarningAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvEarningAddress == null) {
        break missingId;
      }

      id = R.id.tvEarningAmount;
      TextView tvEarningAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvEarningAmount == null) {
        break missingId;
      }

      id = R.id.tvEarningDate;
      TextView tvEarningDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEarningDate == null) {
        break missingId;
      }

      id = R.id.tvEarningTitle;
      TextView tvEarningTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEarningTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a MaterialCardView.
      return new ItemEarningBinding((MaterialCardView) rootView, ivEarningIcon, tvEarningAddress,
          tvEarningAmount, tvEarningDate, tvEarningTitle);
    }
    // getResourceName maps the numeric id to its qualified resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
