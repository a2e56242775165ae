/*
 * Binds the views of the item_driver_order layout, whose root is a MaterialCardView, to seven
 * typed final fields: a button, an image, a progress bar and four text views. Both inflate
 * overloads inflate the layout and pass its root to bind. bind looks up the seven children in a
 * fixed order and returns a new binding only when all are found; otherwise it throws with the
 * first missing id.
 */
package com.belvano.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.belvano.driver.R;

/**
 * Fields are final and non-null; a binding holds the views it was built from and never looks them
 * up again.
 */
public final class ItemDriverOrderBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnAccept;

  @NonNull
  public final ImageView ivSizeIcon;

  @NonNull
  public final ProgressBar progressAccept;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTitle;

  private ItemDriverOrderBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnAccept, @NonNull ImageView ivSizeIcon,
      @NonNull ProgressBar progressAccept, @NonNull TextView tvAddress, @NonNull TextView tvDistance,
      @NonNull TextView tvPrice, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.ivSizeIcon = ivSizeIcon;
    this.progressAccept = progressAccept;
    this.tvAddress = tvAddress;
    this.tvDistance = tvDistance;
    this.tvPrice = tvPrice;
    this.tvTitle = tvTitle;
  }

  /**
   * Narrows the root type to MaterialCardView so card methods can be called on it directly.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDriverOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDriverOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params of parent's kind
    // without adding the card. The check below adds it only when attachToParent is true, and then
    // parent must be non-null.
    View root = inflater.inflate(R.layout.item_driver_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDriverOrderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order matters for the message: with progressAccept and tvPrice both missing, progressAccept
    // is reported because it is checked third and tvPrice sixth.
    missingId: {
      id = R.id.btnAccept;
      MaterialButton btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.ivSizeIcon;
      ImageView ivSizeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSizeIcon == null) {
        break missingId;
      }

      id = R.id.progressAccept;
      ProgressBar progressAccept = ViewBindings.findChildViewById(rootView, id);
      if (progressAccept == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tvDistance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if rootView is not a MaterialCardView.
      return new ItemDriverOrderBinding((MaterialCardView) rootView, btnAccept, ivSizeIcon,
          progressAccept, tvAddress, tvDistance, tvPrice, tvTitle);
    }
    // getResourceName yields package:id/name, for example com.belvano.driver:id/tvPrice.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
