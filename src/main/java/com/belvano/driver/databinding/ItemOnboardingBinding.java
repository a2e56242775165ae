/*
 * Holds typed references to the image, title and subtitle views of the item_onboarding layout,
 * whose root is a LinearLayout. Each inflate path ends in bind, which fetches the children by id
 * in a fixed order and throws on the first one it cannot find, so an instance is only built when
 * all three exist.
 */
package com.belvano.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvano.driver.R;

public final class ItemOnboardingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivOnboardImage;

  @NonNull
  public final TextView tvOnboardSubtitle;

  @NonNull
  public final TextView tvOnboardTitle;

  private ItemOnboardingBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivOnboardImage,
      @NonNull TextView tvOnboardSubtitle, @NonNull TextView tvOnboardTitle) {
    this.rootView = rootView;
    this.ivOnboardImage = ivOnboardImage;
    this.tvOnboardSubtitle = tvOnboardSubtitle;
    this.tvOnboardTitle = tvOnboardTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is asked for; addView below does it, so root stays
    // the inflated view itself rather than the parent that inflate would otherwise return.
    View root = inflater.inflate(R.layout.item_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // If ivOnboardImage and tvOnboardSubtitle are found but tvOnboardTitle is not, id ends as
    // R.id.tvOnboardTitle and the exception names that view.
    missingId: {
      id = R.id.ivOnboardImage;
      ImageView ivOnboardImage = ViewBindings.findChildViewById(rootView, id);
      if (ivOnboardImage == null) {
        break missingId;
      }

      id = R.id.tvOnboardSubtitle;
      TextView tvOnboardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardSubtitle == null) {
        break missingId;
      }

      id = R.id.tvOnboardTitle;
      TextView tvOnboardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardTitle == null) {
        break missingId;
      }

      return new ItemOnboardingBinding((LinearLayout) rootView, ivOnboardImage, tvOnboardSubtitle,
          tvOnboardTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
