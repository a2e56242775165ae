/*
 * Holds typed references to the card, header, chevron, question and answer views of the item_faq
 * layout. Both inflate methods end in bind, which looks each child up by id and throws if one is
 * absent, so a built object always has every view.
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

import com.google.android.material.card.MaterialCardView;
import com.belvano.driver.R;

public final class ItemFaqBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LinearLayout faqHeader;

  @NonNull
  public final ImageView ivFaqChevron;

  @NonNull
  public final TextView tvFaqAnswer;

  @NonNull
  public final TextView tvFaqQuestion;

  private ItemFaqBinding(@NonNull MaterialCardView rootView, @NonNull LinearLayout faqHeader,
      @NonNull ImageView ivFaqChevron, @NonNull TextView tvFaqAnswer,
      @NonNull TextView tvFaqQuestion) {
    this.rootView = rootView;
    this.faqHeader = faqHeader;
    this.ivFaqChevron = ivFaqChevron;
    this.tvFaqAnswer = tvFaqAnswer;
    this.tvFaqQuestion = tvFaqQuestion;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed with attachToRoot false so the inflater can build layout params
    // for root, while attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.item_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFaqBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A failed lookup breaks out of this block past the return, leaving id set to the view that
    // was not found.
    missingId: {
      id = R.id.faqHeader;
      LinearLayout faqHeader = ViewBindings.findChildViewById(rootView, id);
      if (faqHeader == null) {
        break missingId;
      }

      id = R.id.ivFaqChevron;
      ImageView ivFaqChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivFaqChevron == null) {
        break missingId;
      }

      id = R.id.tvFaqAnswer;
      TextView tvFaqAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvFaqAnswer == null) {
        break missingId;
      }

      id = R.id.tvFaqQuestion;
      TextView tvFaqQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvFaqQuestion == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound view is not a MaterialCardView.
      return new ItemFaqBinding((MaterialCardView) rootView, faqHeader, ivFaqChevron, tvFaqAnswer,
          tvFaqQuestion);
    }
    // For example, if tvFaqAnswer is absent, id still equals R.id.tvFaqAnswer and the message ends
    // with a name of the form package:id/tvFaqAnswer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
