/*
 * Gives typed, direct access to the views of the fragment_chat layout. Either inflate overload
 * builds the view tree from R.layout.fragment_chat and hands its root to bind. bind resolves
 * seventeen child views by id and passes them, with the root, to the private constructor. No
 * instance is created unless all seventeen lookups succeed and the root is a LinearLayout, so
 * every public field is non-null and fixed for the binding's lifetime. Holding a binding keeps all
 * of these views reachable.
 */
package com.belvano.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.belvano.driver.R;
import com.belvano.driver.util.VoiceWaveformView;

/**
 * Instances come only from bind, because the constructor is private; the two inflate overloads and
 * bind are the only entry points.
 */
public final class FragmentChatBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed through getRoot with its concrete
   * LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is the view found under the R.id of the same name. The declared type
   * must match what the layout places at that id, or bind fails with a ClassCastException instead
   * of the missing-view error.
   */
  @NonNull
  public final ImageButton btnChatBack;

  @NonNull
  public final ImageButton btnChatCall;

  @NonNull
  public final MaterialButton btnRecordVoice;

  @NonNull
  public final MaterialButton btnSendMessage;

  @NonNull
  public final ChipGroup chipsQuickReply;

  @NonNull
  public final LinearLayout composerRow;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final HorizontalScrollView quickReplyRow;

  /**
   * Declared as a plain View, so any widget type at this id passes the cast in bind.
   */
  @NonNull
  public final View recDot;

  /**
   * VoiceWaveformView is an app class from com.belvano.driver.util, so the layout must use it or a
   * subclass at this id.
   */
  @NonNull
  public final VoiceWaveformView recWaveform;

  @NonNull
  public final LinearLayout recordingBar;

  @NonNull
  public final RecyclerView rvMessages;

  @NonNull
  public final TextView tvChatEmpty;

  @NonNull
  public final TextView tvChatSubtitle;

  @NonNull
  public final TextView tvChatTitle;

  @NonNull
  public final TextView tvRecHint;

  @NonNull
  public final TextView tvRecTimer;

  /**
   * Only stores references; no null checks are needed here because bind has already rejected every
   * missing view.
   */
  private FragmentChatBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnChatBack,
      @NonNull ImageButton btnChatCall, @NonNull MaterialButton btnRecordVoice,
      @NonNull MaterialButton btnSendMessage, @NonNull ChipGroup chipsQuickReply,
      @NonNull LinearLayout composerRow, @NonNull EditText etMessage,
      @NonNull HorizontalScrollView quickReplyRow, @NonNull View recDot,
      @NonNull VoiceWaveformView recWaveform, @NonNull LinearLayout recordingBar,
      @NonNull RecyclerView rvMessages, @NonNull TextView tvChatEmpty,
      @NonNull TextView tvChatSubtitle, @NonNull TextView tvChatTitle, @NonNull TextView tvRecHint,
      @NonNull TextView tvRecTimer) {
    this.rootView = rootView;
    this.btnChatBack = btnChatBack;
    this.btnChatCall = btnChatCall;
    this.btnRecordVoice = btnRecordVoice;
    this.btnSendMessage = btnSendMessage;
    this.chipsQuickReply = chipsQuickReply;
    this.composerRow = composerRow;
    this.etMessage = etMessage;
    this.quickReplyRow = quickReplyRow;
    this.recDot = recDot;
    this.recWaveform = recWaveform;
    this.recordingBar = recordingBar;
    this.rvMessages = rvMessages;
    this.tvChatEmpty = tvChatEmpty;
    this.tvChatSubtitle = tvChatSubtitle;
    this.tvChatTitle = tvChatTitle;
    this.tvRecHint = tvRecHint;
    this.tvRecTimer = tvRecTimer;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower LinearLayout return type, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so the root's layout_ attributes have no parent to generate
   * params from, and nothing is attached.
   */
  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly; a null parent with false is allowed.
   */
  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the layout's own root rather than
    // parent. parent is still passed so that the root's layout params are generated from it.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also wrap a view tree inflated elsewhere, as long as it carries all seventeen ids and its
   * root is a LinearLayout.
   */
  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btnChatBack;
      // findChildViewById searches below rootView and returns null when the id is absent. Its
      // result is cast to the local's type, so a wrong widget class throws on this line.
      ImageButton btnChatBack = ViewBindings.findChildViewById(rootView, id);
      if (btnChatBack == null) {
        break missingId;
      }

      id = R.id.btnChatCall;
      ImageButton btnChatCall = ViewBindings.findChildViewById(rootView, id);
      if (btnChatCall == null) {
        break missingId;
      }

      id = R.id.btnRecordVoice;
      MaterialButton btnRecordVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordVoice == null) {
        break missingId;
      }

      id = R.id.btnSendMessage;
      MaterialButton btnSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnSendMessage == null) {
        break missingId;
      }

      id = R.id.chipsQuickReply;
      ChipGroup chipsQuickReply = ViewBindings.findChildViewById(rootView, id);
      if (chipsQuickReply == null) {
        break missingId;
      }

      id = R.id.composerRow;
      LinearLayout composerRow = ViewBindings.findChildViewById(rootView, id);
      if (composerRow == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.quickReplyRow;
      HorizontalScrollView quickReplyRow = ViewBindings.findChildViewById(rootView, id);
      if (quickReplyRow == null) {
        break missingId;
      }

      id = R.id.recDot;
      View recDot = ViewBindings.findChildViewById(rootView, id);
      if (recDot == null) {
        break missingId;
      }

      id = R.id.recWaveform;
      VoiceWaveformView recWaveform = ViewBindings.findChildViewById(rootView, id);
      if (recWaveform == null) {
        break missingId;
      }

      id = R.id.recordingBar;
      LinearLayout recordingBar = ViewBindings.findChildViewById(rootView, id);
      if (recordingBar == null) {
        break missingId;
      }

      id = R.id.rvMessages;
      RecyclerView rvMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvMessages == null) {
        break missingId;
      }

      id = R.id.tvChatEmpty;
      TextView tvChatEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvChatEmpty == null) {
        break missingId;
      }

      id = R.id.tvChatSubtitle;
      TextView tvChatSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChatSubtitle == null) {
        break missingId;
      }

      id = R.id.tvChatTitle;
      TextView tvChatTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvChatTitle == null) {
        break missingId;
      }

      id = R.id.tvRecHint;
      TextView tvRecHint = ViewBindings.findChildViewById(rootView, id);
      if (tvRecHint == null) {
        break missingId;
      }

      id = R.id.tvRecTimer;
      TextView tvRecTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvRecTimer == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups are non-null; the cast throws ClassCastException
      // if the root view is not a LinearLayout.
      return new FragmentChatBinding((LinearLayout) rootView, btnChatBack, btnChatCall,
          btnRecordVoice, btnSendMessage, chipsQuickReply, composerRow, etMessage, quickReplyRow,
          recDot, recWaveform, recordingBar, rvMessages, tvChatEmpty, tvChatSubtitle, tvChatTitle,
          tvRecHint, tvRecTimer);
    }
    // getResourceName gives the full name, e.g. "com.belvano.driver:id/tvRecTimer". Only the
    // first absent id in the lookup order above is reported, even when several are missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException rather than returning null, which keeps the @NonNull contract on
    // bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
