/*
 * Holds typed references to the six child views of the item_message_in layout under a LinearLayout
 * root: a play button, message and time texts, a duration text, a voice container and a
 * VoiceWaveformView. Both inflate methods funnel into bind, which resolves each child by id in
 * field order and throws a NullPointerException naming the first missing one, so every field of a
 * built instance is set.
 */
package com.belvano.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvano.driver.R;
import com.belvano.driver.util.VoiceWaveformView;

public final class ItemMessageInBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnVoicePlay;

  @NonNull
  public final TextView tvMessageText;

  @NonNull
  public final TextView tvMessageTime;

  @NonNull
  public final TextView tvVoiceDuration;

  @NonNull
  public final LinearLayout voiceContainer;

  @NonNull
  public final VoiceWaveformView voiceWaveform;

  private ItemMessageInBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnVoicePlay, @NonNull TextView tvMessageText,
      @NonNull TextView tvMessageTime, @NonNull TextView tvVoiceDuration,
      @NonNull LinearLayout voiceContainer, @NonNull VoiceWaveformView voiceWaveform) {
    this.rootView = rootView;
    this.btnVoicePlay = btnVoicePlay;
    this.tvMessageText = tvMessageText;
    this.tvMessageTime = tvMessageTime;
    this.tvVoiceDuration = tvVoiceDuration;
    this.voiceContainer = voiceContainer;
    this.voiceWaveform = voiceWaveform;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give root layout params from the
    // parent while keeping the returned value the inflated view; attaching, if asked for, happens
    // in addView below.
    View root = inflater.inflate(R.layout.item_message_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageInBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Any null lookup breaks to the code after this block, skipping the constructor; id still
    // holds the id that failed.
    missingId: {
      id = R.id.btnVoicePlay;
      ImageButton btnVoicePlay = ViewBindings.findChildViewById(rootView, id);
      if (btnVoicePlay == null) {
        break missingId;
      }

      id = R.id.tvMessageText;
      TextView tvMessageText = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageText == null) {
        break missingId;
      }

      id = R.id.tvMessageTime;
      TextView tvMessageTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageTime == null) {
        break missingId;
      }

      id = R.id.tvVoiceDuration;
      TextView tvVoiceDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceDuration == null) {
        break missingId;
      }

      id = R.id.voiceContainer;
      LinearLayout voiceContainer = ViewBindings.findChildViewById(rootView, id);
      if (voiceContainer == null) {
        break missingId;
      }

      id = R.id.voiceWaveform;
      // Reached only after the first five views were found; if this lookup fails the message names
      // voiceWaveform.
      VoiceWaveformView voiceWaveform = ViewBindings.findChildViewById(rootView, id);
      if (voiceWaveform == null) {
        break missingId;
      }

      // The cast assumes the view given to bind is a LinearLayout and throws ClassCastException
      // otherwise.
      return new ItemMessageInBinding((LinearLayout) rootView, btnVoicePlay, tvMessageText,
          tvMessageTime, tvVoiceDuration, voiceContainer, voiceWaveform);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, for example
    // ending in id/tvMessageTime when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
