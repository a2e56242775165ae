/*
 * Wraps the item_message_out layout, a LinearLayout root holding a voice play button, message
 * text, time text, voice duration text, a voice container and a VoiceWaveformView. Whether a
 * caller inflates the layout or passes a view it already has, construction goes through bind,
 * which finds each child by id in turn and throws on the first absent one, naming it; instances
 * therefore never hold a null view.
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

public final class ItemMessageOutBinding implements ViewBinding {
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

  private ItemMessageOutBinding(@NonNull LinearLayout rootView,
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
  public static ItemMessageOutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent there are no container layout params, and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Root is inflated detached and then added by hand, so the value handed to bind is the
    // layout's own root and not the parent.
    View root = inflater.inflate(R.layout.item_message_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageOutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Each break jumps to the error code after this block with id left at the failing lookup; the
    // return inside is reached only when all six views exist.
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
      VoiceWaveformView voiceWaveform = ViewBindings.findChildViewById(rootView, id);
      if (voiceWaveform == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new ItemMessageOutBinding((LinearLayout) rootView, btnVoicePlay, tvMessageText,
          tvMessageTime, tvVoiceDuration, voiceContainer, voiceWaveform);
    }
    // If, say, btnVoicePlay is present but tvMessageText is not, id equals R.id.tvMessageText and
    // the message ends with its resource name, package:id/tvMessageText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
