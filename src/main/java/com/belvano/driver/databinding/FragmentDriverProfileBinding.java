/*
 * Binds the views of the fragment_driver_profile layout, whose root is a ScrollView, to twenty-one
 * typed final fields: three buttons, two cards, an image, three LinearLayouts, a switch and eleven
 * text views. Both inflate overloads inflate the layout and hand its root to bind. bind searches
 * for every required child in a fixed order and constructs the binding only when all twenty-one
 * are present; otherwise it throws naming the first missing id. No state is kept beyond the view
 * references, and each bind call returns a new instance.
 */
package com.belvano.driver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.belvano.driver.R;

/**
 * Every public field is non-null by construction, because the private constructor is called only
 * from bind after all lookups succeed.
 */
public final class FragmentDriverProfileBinding implements ViewBinding {
  /**
   * The root is not one of the searched ids; bind casts the view it receives to ScrollView and
   * stores it here.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCompleteProfile;

  @NonNull
  public final MaterialButton btnEditProfile;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialCardView cardPersonalInfo;

  @NonNull
  public final MaterialCardView cardVehicleInfo;

  @NonNull
  public final ImageView ivBadgeIcon;

  @NonNull
  public final LinearLayout menuEarnings;

  @NonNull
  public final LinearLayout menuHelp;

  /**
   * Declared as SwitchMaterial, so the element with id switch_availability must be that class or a
   * subclass; otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchMaterial switchAvailability;

  @NonNull
  public final TextView tvBadgeText;

  @NonNull
  public final TextView tvDeliveries;

  @NonNull
  public final TextView tvFieldCapacity;

  @NonNull
  public final TextView tvFieldCnic;

  @NonNull
  public final TextView tvFieldName;

  @NonNull
  public final TextView tvFieldPhone;

  @NonNull
  public final TextView tvFieldVehicle;

  @NonNull
  public final TextView tvInitials;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final LinearLayout verificationBadge;

  /**
   * Eleven parameters share the TextView type, so the argument order in bind must match this list
   * exactly; swapping two of them still compiles but wires each field to the other view.
   */
  private FragmentDriverProfileBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnCompleteProfile, @NonNull MaterialButton btnEditProfile,
      @NonNull MaterialButton btnLogout, @NonNull MaterialCardView cardPersonalInfo,
      @NonNull MaterialCardView cardVehicleInfo, @NonNull ImageView ivBadgeIcon,
      @NonNull LinearLayout menuEarnings, @NonNull LinearLayout menuHelp,
      @NonNull SwitchMaterial switchAvailability, @NonNull TextView tvBadgeText,
      @NonNull TextView tvDeliveries, @NonNull TextView tvFieldCapacity,
      @NonNull TextView tvFieldCnic, @NonNull TextView tvFieldName, @NonNull TextView tvFieldPhone,
      @NonNull TextView tvFieldVehicle, @NonNull TextView tvInitials, @NonNull TextView tvPhone,
      @NonNull TextView tvRating, @NonNull TextView tvSubtitle,
      @NonNull LinearLayout verificationBadge) {
    // Only references are stored; the views keep their own state and stay in their hierarchy.
    this.rootView = rootView;
    this.btnCompleteProfile = btnCompleteProfile;
    this.btnEditProfile = btnEditProfile;
    this.btnLogout = btnLogout;
    this.cardPersonalInfo = cardPersonalInfo;
    this.cardVehicleInfo = cardVehicleInfo;
    this.ivBadgeIcon = ivBadgeIcon;
    this.menuEarnings = menuEarnings;
    this.menuHelp = menuHelp;
    this.switchAvailability = switchAvailability;
    this.tvBadgeText = tvBadgeText;
    this.tvDeliveries = tvDeliveries;
    this.tvFieldCapacity = tvFieldCapacity;
    this.tvFieldCnic = tvFieldCnic;
    this.tvFieldName = tvFieldName;
    this.tvFieldPhone = tvFieldPhone;
    this.tvFieldVehicle = tvFieldVehicle;
    this.tvInitials = tvInitials;
    this.tvPhone = tvPhone;
    this.tvRating = tvRating;
    this.tvSubtitle = tvSubtitle;
    this.verificationBadge = verificationBadge;
  }

  /**
   * Overrides ViewBinding's View return with ScrollView, letting callers use scroll methods on the
   * root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriverProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater drops the layout params declared on the root ScrollView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriverProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attach is always
    // false here, and attaching happens in the check below.
    View root = inflater.inflate(R.layout.fragment_driver_profile, parent, false);
    // Setting attachToParent to true requires a non-null parent, since addView is called on it
    // with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriverProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, so the error names the earliest missing view: with tvInitials
    // and tvRating both absent, tvInitials is reported because it is checked first.
    missingId: {
      id = R.id.btnCompleteProfile;
      MaterialButton btnCompleteProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnCompleteProfile == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      MaterialButton btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      // The id here is btn_logout while the field is btnLogout; switch_availability and tv_phone
      // below differ from their fields in the same way, so searches of the layout must use the id
      // form.
      id = R.id.btn_logout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.cardPersonalInfo;
      MaterialCardView cardPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardPersonalInfo == null) {
        break missingId;
      }

      id = R.id.cardVehicleInfo;
      MaterialCardView cardVehicleInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardVehicleInfo == null) {
        break missingId;
      }

      id = R.id.ivBadgeIcon;
      ImageView ivBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBadgeIcon == null) {
        break missingId;
      }

      id = R.id.menuEarnings;
      LinearLayout menuEarnings = ViewBindings.findChildViewById(rootView, id);
      if (menuEarnings == null) {
        break missingId;
      }

      id = R.id.menuHelp;
      LinearLayout menuHelp = ViewBindings.findChildViewById(rootView, id);
      if (menuHelp == null) {
        break missingId;
      }

      id = R.id.switch_availability;
      SwitchMaterial switchAvailability = ViewBindings.findChildViewById(rootView, id);
      if (switchAvailability == null) {
        break missingId;
      }

      id = R.id.tvBadgeText;
      TextView tvBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeText == null) {
        break missingId;
      }

      id = R.id.tvDeliveries;
      TextView tvDeliveries = ViewBindings.findChildViewById(rootView, id);
      if (tvDeliveries == null) {
        break missingId;
      }

      id = R.id.tvFieldCapacity;
      TextView tvFieldCapacity = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldCapacity == null) {
        break missingId;
      }

      id = R.id.tvFieldCnic;
      TextView tvFieldCnic = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldCnic == null) {
        break missingId;
      }

      id = R.id.tvFieldName;
      TextView tvFieldName = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldName == null) {
        break missingId;
      }

      id = R.id.tvFieldPhone;
      TextView tvFieldPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldPhone == null) {
        break missingId;
      }

      id = R.id.tvFieldVehicle;
      TextView tvFieldVehicle = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldVehicle == null) {
        break missingId;
      }

      id = R.id.tvInitials;
      TextView tvInitials = ViewBindings.findChildViewById(rootView, id);
      if (tvInitials == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvRating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // verificationBadge is checked last, so it is named only when every earlier view is present.
      id = R.id.verificationBadge;
      LinearLayout verificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (verificationBadge == null) {
        break missingId;
      }

      // Reached only with all twenty-one views found; the cast fails with ClassCastException if
      // rootView is not a ScrollView.
      return new FragmentDriverProfileBinding((ScrollView) rootView, btnCompleteProfile,
          btnEditProfile, btnLogout, cardPersonalInfo, cardVehicleInfo, ivBadgeIcon, menuEarnings,
          menuHelp, switchAvailability, tvBadgeText, tvDeliveries, tvFieldCapacity, tvFieldCnic,
          tvFieldName, tvFieldPhone, tvFieldVehicle, tvInitials, tvPhone, tvRating, tvSubtitle,
          verificationBadge);
    }
    // getResourceName returns the qualified name, for example
    // com.belvano.driver:id/tv_phone, which points straight at the failing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
