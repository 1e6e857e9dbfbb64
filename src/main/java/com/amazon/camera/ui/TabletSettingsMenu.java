package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.amazon.camera.R;
import com.amazon.camera.Util;
import com.amazon.camera.model.settings.SettingsModelImpl;

/**
 * Encapsulates the settings menu popup including the HDR, image review, panorama and lenticular
 * settings.
 */
public class TabletSettingsMenu extends AbstractSettingsMenu {
  private static final float DISABLED_ALPHA = 0.4f;
  private static final float ENABLED_ALPHA = 1.0f;

  private View mHdrSwitchWrapper;
  private View mImageReviewSwitchWrapper;

  /**
   * Creates a settings menu.
   *
   * @param context The Context the view is running in, through which it can access the current
   *        theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   */
  public TabletSettingsMenu(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void initialize(SettingsModelImpl newSettingsModel) {
    mSettingsModel = newSettingsModel;
    // Gives popup focus to the first available row, in this order: HDR, image review, panorama,
    // lenticular.
    boolean setFirstFocus = false;
    // Must run before enabling or disabling the row, because both use mHdrSwitchWrapper, which
    // this sets.
    findHdrViews();
    if (mSettingsModel.isHdrAvailable()) {
      enableHdrRow();
      setNextFocusElementFromPopup(R.id.hdr_switch);
      setFirstFocus = true;
    } else if (!Util.isFfcOnlyDevice()) {
      // Shown disabled unless the device only has a front camera, where it is hidden.
      showDisabledHDRSetting();
    } else {
      mHdrRow.setVisibility(View.GONE);
    }

    findImageReviewViews();
    if (mSettingsModel.isImageReviewAvailable()) {
      enableImageReviewRow();
      if (!setFirstFocus) {
        setNextFocusElementFromPopup(R.id.image_review_switch);
        setFirstFocus = true;
      }
    } else {
      showDisabledImageReviewSetting();
    }

    if (mSettingsModel.isPanoramaEnabled()) {
      initializePanoramaRow();
      if (!setFirstFocus) {
        setNextFocusElementFromPopup(R.id.panorama_row);
        setFirstFocus = true;
      }
    } else {
      findViewById(R.id.panorama_row).setVisibility(View.GONE);
    }

    if (mSettingsModel.isLenticularEnabled()) {

      initializeLenticularRow();

      if (!setFirstFocus) {
        setNextFocusElementFromPopup(R.id.lenticular_row);
      }

    } else {
      findViewById(R.id.lenticular_row).setVisibility(View.GONE);
    }

    // Runs after every row is configured, so preferences are applied to the final row states.
    reloadPreferences();
  }

  @Override
  public View getAccessibilityFocusTarget() {
    return this;
  }

  @Override
  public void setOrientation(int orientation, final boolean animation) {
    super.setOrientation(orientation, animation);
    LinearLayout popup = ((LinearLayout) findViewById(R.id.popup_menu));
    // Multiples of 180, such as 0 and 180, use the landscape background. Everything else uses
    // portrait.
    if (orientation % 180 == 0) {
      popup.setBackground(getResources().getDrawable(R.drawable.camera_settings_popup_landscape));
    } else {
      popup.setBackground(getResources().getDrawable(R.drawable.camera_settings_popup_portrait));
    }
  }

  @Override
  protected void enableHdrRow() {
    // The wrapper and accessibility state are reset before the superclass enables the row.
    enableSwitchRow(mHdrRow, mHdrSwitch, mHdrSwitchWrapper);
    super.enableHdrRow();
  }

  @Override
  protected void enableImageReviewRow() {
    enableSwitchRow(mImageReviewRow, mImageReviewSwitch, mImageReviewSwitchWrapper);
    super.enableImageReviewRow();
  }

  @Override
  protected void findImageReviewViews() {
    super.findImageReviewViews();
    mImageReviewSwitchWrapper = findViewById(R.id.image_review_switch_wrapper);
  }

  @Override
  protected void findHdrViews() {
    super.findHdrViews();
    mHdrSwitchWrapper = findViewById(R.id.hdr_switch_wrapper);
  }

  /**
   * Undoes showDisabledSwitchSetting. The switch takes back accessibility focus and the wrapper
   * stops receiving clicks.
   */
  private void enableSwitchRow(View row, Switch switchButton, View switchWrapper) {
    row.setAlpha(ENABLED_ALPHA);
    row.setEnabled(true);
    switchButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);

    // Revert the no-op clickListener.
    switchWrapper.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    switchWrapper.setOnClickListener(null);
    switchWrapper.setFocusable(false);
    switchWrapper.setClickable(false);
  }

  /** Shows a disabled HDR setting, with no interactions. */
  private void showDisabledHDRSetting() {
    showDisabledSwitchSetting(mHdrRow, mHdrSwitch, mHdrSwitchWrapper);
  }

  /** Shows a disabled image review setting, with no interactions. */
  private void showDisabledImageReviewSetting() {
    showDisabledSwitchSetting(mImageReviewRow, mImageReviewSwitch, mImageReviewSwitchWrapper);
  }

  /**
   * The switch itself is hidden from accessibility, while the wrapper stays focusable and
   * clickable. This keeps the disabled row reachable without the switch reacting.
   */
  private void showDisabledSwitchSetting(View disabledRow, Switch disabledSwitch,
      View disabledSwitchView) {
    // visible row
    disabledRow.setVisibility(View.VISIBLE);
    // disabled switch
    disabledSwitch.setEnabled(false);
    disabledSwitch.setChecked(false);

    // disabled row
    disabledRow.setEnabled(false);
    disabledRow.setAlpha(DISABLED_ALPHA);

    disabledSwitch.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    disabledSwitchView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    // Make the wrapper focusable and clickable with a no-op listener
    disabledSwitchView.setFocusable(true);
    disabledSwitchView.setClickable(true);
    setNoOpClickListener(disabledSwitchView);
  }

  /**
   * The listener consumes clicks on the wrapper and does nothing.
   */
  private void setNoOpClickListener(View clickReceiverView) {
    clickReceiverView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Do nothing
      }
    });
  }

}
