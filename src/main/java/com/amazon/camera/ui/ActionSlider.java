/*
 * A horizontal slide switch: construction reads three parallel text arrays from the XML attributes
 * into Action records and builds one centred TextView label per action. onMeasure then sizes
 * equal-width slots, onLayout places the labels over the track, and onDraw draws the track with a
 * thumb one slot wide. Drags, taps, D-pad keys and clicks all end in setActionInternal, which
 * stores the index, marks the thumb to be re-placed at the next draw, updates the content
 * description and, when asked, reports the action's value to the listener. Thumb geometry depends
 * on mThumbWidth, which only a measure pass sets.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.amazon.camera.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A custom slide switch that selects one of several "items" which are
 * parameterized by XML attributes.
 *
 */
public class ActionSlider extends ViewGroup implements SelectableStateView {

    // Padding between labels
    private static final int DEFAULT_PADDING_BETWEEN_LABELS_PX = 5;

    /**
     * Touch modes: IDLE until a down lands on the thumb, DOWN until movement passes the touch
     * slop, then DRAGGING until an up or cancel returns to IDLE.
     */
    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;

    /**
     * Told of changes made with notify set (touch, keys, clicks) and by setState when notify is
     * true; setAction and setActionByValue never call it.
     */
    private OnStateChangedListener mListener;

    // An action is a title/value/accessibility value triple.
    public static class Action {
        /**
         * The title is the label text, the value is what the listener and getState report, and the
         * accessibility value feeds the content description.
         */
        private final String mTitle;
        private final String mValue;
        private final String mAccessibilityValue;

        public Action(String title, String value, String accessibilityValue) {
            mTitle = title;
            mValue = value;
            mAccessibilityValue = accessibilityValue;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getValue() {
            return mValue;
        }

        public String getAccessibilityValue() {
            return mAccessibilityValue;
        }
    }

    /**
     * Both drawables come from fixed resources in the constructor; the track's intrinsic height
     * sets the view height and its padding insets the slider bounds.
     */
    private Drawable mThumbDrawable;
    private Drawable mTrackDrawable;
    private int mTextAppearanceResId;
    /**
     * Labels in action order; they are the only children this class adds, which lets
     * invalidateActionsMenu remove them by position from index 0.
     */
    private List<TextView> mTextLabels;
    private int mPaddingBetweenLabelsPx;

    // Touch states
    private float mThumbPosition;
    private int mTouchMode;
    /**
     * Last point used for slop tests and drag deltas; the slop also widens the thumb hit box.
     */
    private float mTouchX;
    private float mTouchY;
    private int mTouchSlop;

    // Track padding and bounds.
    private Rect mTempRect;
    /**
     * Track bounds in view coordinates, set in onLayout and read by drawing, hit testing and the
     * scroll range.
     */
    private int mSliderLeft;
    private int mSliderRight;
    private int mSliderTop;
    private int mSliderBottom;

    // Actions
    private List<Action> mActions;
    /**
     * Mirrors mActions.size() after each rebuild; mCurrentAction is the selected index and is
     * reset to 0 on rebuild.
     */
    private int mNumberActions;
    private int mCurrentAction;
  /**
   * Width of one slot and of the thumb, set in onMeasure; it stays 0 until then, which
   * getTargetAction checks.
   */
  private int mThumbWidth;
  /**
   * Set when the selection changes so the next draw snaps mThumbPosition to the selected slot;
   * drags move mThumbPosition directly without it.
   */
  private boolean mThumbPositionInvalidated;
  /**
   * While set, a touch up acts as a click that cycles to the next action instead of moving the
   * thumb.
   */
  private boolean mIsAccessibilityFocused;

  private Context mContext;
  /**
   * Kept so setActions can read the styled attributes again after construction.
   */
  private final AttributeSet mAttributes;

  public ActionSlider(Context context) {
      this(context, null);
      mContext = context;
  }

  public ActionSlider(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
      mContext = context;
  }

  public ActionSlider(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      mAttributes = attrs;
      mContext = context;
      // The drawables are loaded through mContext, so it is assigned just before them; the shorter
      // constructors chain into this one first.
      mThumbDrawable = mContext.getResources().getDrawable(R.drawable.switch_inner_amazon_dark);
      mTrackDrawable = mContext.getResources().getDrawable(R.drawable.switch_track_amazon_dark);
      mTextLabels = new ArrayList<TextView>();
      mPaddingBetweenLabelsPx = DEFAULT_PADDING_BETWEEN_LABELS_PX;
      mActions = new ArrayList<Action>();

      final ViewConfiguration config = ViewConfiguration.get(mContext);
      mTouchSlop = config.getScaledTouchSlop();

      mTempRect = new Rect();

      // ViewGroup skips onDraw by default, and the track and thumb are drawn there.
      setWillNotDraw(false);
      setFocusable(true);
      setFocusableInTouchMode(false);
      setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
      // At this point mTextAppearanceResId is still 0, so labels are created unstyled and then
      // styled by the loop in setTextAppearance.
      setActions();
      setTextAppearance(R.style.TextAppearance_ActionSliderText);
  }

  /**
   * @see com.amazon.camera.ui.SelectableStateView#setOnStateChangeListener(com.amazon.camera.ui.SelectableStateView.OnStateChangedListener)
   */
  @Override
  public void setOnStateChangeListener(OnStateChangedListener listener) {
    mListener = listener;
  }

  /**
   * Sets the custom title/value action pairs.
   * 
   * All actions must be defined in the chosen XML.
   * 
   */
  public void setActions() {
      // Indices 0, 1 and 2 of the styleable hold titles, values and accessibility values; the
      // TypedArray is recycled as soon as it has been read.
      final TypedArray a = mContext.obtainStyledAttributes(mAttributes, R.styleable.ActionSlider);
      final CharSequence[] actionTitles = a.getTextArray(0);
      final CharSequence[] actionValues = a.getTextArray(1);
      final CharSequence[] actionAccessibilityValues = a.getTextArray(2);
      a.recycle();

      mActions.clear();
      if (actionTitles != null && actionValues != null && actionAccessibilityValues != null ) {
          // The loop length comes from the values array and the other two arrays are indexed in
          // step, so each must be at least as long.
          for (int i = 0; i < actionValues.length; i++) {
              final String title = actionTitles[i].toString();
              final String value = actionValues[i].toString();
              final String accessibilityValue = actionAccessibilityValues[i].toString();
              mActions.add(new Action(title, value, accessibilityValue));
          }
      } else {
          // A missing array fails construction instead of leaving the slider empty.
          throw new RuntimeException("Could not set actions. Stylable array was null.");
      }
      invalidateActionsMenu(mActions);
  }

  private void invalidateActionsMenu(List<Action> newActions) {
      // Remove current menu items
      removeViews(0, mTextLabels.size());
      mTextLabels.clear();

      for (final Action item : newActions) {
          final TextView textView = new TextView(mContext);
          if (mTextAppearanceResId > 0) {
              textView.setTextAppearance(mContext, mTextAppearanceResId);
          }
          textView.setText(item.getTitle());
          textView.setGravity(Gravity.CENTER);
          textView.setMaxLines(1);
          textView.setFocusable(false);
          textView.setTag(item);
          mTextLabels.add(textView);
          // Each label's tag holds its Action.
          addView(textView); // Marked dirty by addView
      }

      // New items, need to recalculate positions
      mNumberActions = newActions.size();
      // A rebuild always selects the first action; the flag moves the thumb there at the next
      // draw.
      mCurrentAction = 0;
      mThumbPositionInvalidated = true;

      invalidate();
  }

  /**
   * Set text appearance of TextView labels
   * @param textAppearancesResId TextView labels custom text appearance
   */
  public void setTextAppearance(int textAppearancesResId) {

      // Apply the new text appearance if necessary
      if (mTextAppearanceResId != textAppearancesResId) {
          // The id is stored even when it is 0 or less, but only positive ids are applied to
          // existing labels.
          mTextAppearanceResId = textAppearancesResId;
          if (mTextAppearanceResId > 0) {
              for (final TextView label : mTextLabels) {
                  label.setTextAppearance(mContext, mTextAppearanceResId);
              }
          }
      }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // resolveSize with 0 gives the parent's size only for an exact spec and 0 otherwise, so in
      // other cases the width comes from the expansion below. The height is always the track
      // height plus vertical padding.
      int width = resolveSize(0, widthMeasureSpec);
      mTrackDrawable.getPadding(mTempRect);
      int height = mTrackDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
      // The track drawable's own padding is included so that slots line up with the inner track.
      int paddingWidth = getPaddingLeft() + getPaddingRight() + mTempRect.left + mTempRect.right;

      // Only do this if there are some actions defined in the layout
      if(mNumberActions > 0) {
          // Measure the max text width
          int maxTextViewWidth = 0;
          for (final TextView textView : mTextLabels) {
              // Allow the text view to be any width
              final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
              final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
              textView.measure(widthSpec, heightSpec);
              final int textViewWidth = textView.getMeasuredWidth();
              if (textViewWidth > maxTextViewWidth) {
                  maxTextViewWidth = textViewWidth;
              }
          }

          // Example: 3 actions, width 330, paddingWidth 20 and padding 5 give a sum of 10 and a
          // slot of (330 - 10 - 20) / 3 = 100.
          int paddingBetweenLabelsSum = mPaddingBetweenLabelsPx * (mNumberActions - 1);
          int textViewSlotWidth = (width - paddingBetweenLabelsSum - paddingWidth)/ mNumberActions;

          // If a text view slot width can't hold its text width + padding,
          // we need to expand the parent view width.
          if (textViewSlotWidth < (maxTextViewWidth + mPaddingBetweenLabelsPx)) {
              // With a slot of 100 and a widest label of 98, 98 + 5 > 100, so the slot becomes 98
              // and the width 98 * 3 + 10 + 20 = 324.
              textViewSlotWidth = maxTextViewWidth;
              width = textViewSlotWidth *  mNumberActions + paddingBetweenLabelsSum + paddingWidth;
          }

          // Save width for calculating thumb position.
          mThumbWidth = (width - paddingWidth) / mNumberActions;

          int maxTextViewHeight = 0;
          // Measure each text view
          for (final TextView textView : mTextLabels) {
              // Allow each text view to be any height
              int widthSpec = View.MeasureSpec.makeMeasureSpec(textViewSlotWidth, View.MeasureSpec.AT_MOST);
              int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
              textView.measure(widthSpec, heightSpec);
              int textViewHeight = textView.getMeasuredHeight();
              if (textViewHeight > maxTextViewHeight) {
                  maxTextViewHeight = textViewHeight;
              }
          }
      }

      setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
      final int width = r - l;
      final int height = b - t;

      mTrackDrawable.getPadding(mTempRect);
      // The track is anchored to the bottom, while labels start at the top padding.
      mSliderTop = height - (getPaddingBottom() + mTrackDrawable.getIntrinsicHeight());
      mSliderBottom = height - getPaddingBottom();
      mSliderLeft = getPaddingLeft() + mTempRect.left;
      mSliderRight = width - getPaddingRight() - mTempRect.right;

      // Do this for the text labels
      int positionY = getPaddingTop();
      if (mNumberActions > 0) {
          // Position and layout each text view
          for (int i = 0; i < mNumberActions; i++) {
              final TextView textView = mTextLabels.get(i);
              // Each label is centred in its slot: left 10, width 101 and label width 60 put label
              // 1 at 10 + 101 + 20 = 131.
              final int left = mSliderLeft + (mThumbWidth * i) + ((mThumbWidth - textView.getMeasuredWidth()) /2);
              final int bottom = positionY + textView.getMeasuredHeight();
              final int right = left + textView.getMeasuredWidth();
              textView.layout(left, positionY, right, bottom);
          }
      }
  }

  @Override
  protected void onDraw(Canvas canvas) {
      // Draw the track
      mTrackDrawable.setBounds(mSliderLeft, mSliderTop, mSliderRight, mSliderBottom);
      mTrackDrawable.draw(canvas);

      canvas.save();

      // Clip actions to current track position.
      canvas.clipRect(mSliderLeft, mSliderTop, mSliderRight, mSliderBottom);

      // Draw Thumb
      if(mNumberActions > 0) {
          // The position is recomputed only when invalidated, so during a drag the finger-driven
          // position is drawn as is.
          updateThumbPosition();
          final int thumbLeft = mSliderLeft + (int) mThumbPosition;
          final int thumbRight = thumbLeft + mThumbWidth;
          mThumbDrawable.setBounds(thumbLeft, mSliderTop, thumbRight, mSliderBottom);
          mThumbDrawable.draw(canvas);
      }

      canvas.restore();
   }

  @Override
  protected void drawableStateChanged() {
      super.drawableStateChanged();

      final int[] myDrawableState = getDrawableState();

      // Set the state of the Drawable
      // Drawable may be null when checked state is set from XML, from super constructor
      if (mThumbDrawable != null) {
          mThumbDrawable.setState(myDrawableState);
      }

      if (mTrackDrawable != null) {
          mTrackDrawable.setState(myDrawableState);
      }

      invalidate();
  }

  private int getThumbScrollRange() {
      if(mTrackDrawable == null) {
          return 0;
      }

      // Track 10 to 313 with thumb width 101 gives 202, which is also the left edge of the third
      // slot, 2 * 101.
      return mSliderRight - mSliderLeft - mThumbWidth;
  }

  /**
   * Determines if the provided coordinate is over the thumb.
   *
   * @param x The x coordinate.
   * @param y The y coordinate.
   * @return true if the track thumb is pressed.
   */
  private boolean hitThumb(float x, float y) {
      final int thumbTop = mSliderTop - mTouchSlop;
      final int thumbLeft = mSliderLeft + (int) mThumbPosition - mTouchSlop;
      // The left, top and bottom edges are widened by the slop; because thumbLeft already has the
      // slop subtracted, the right edge lands exactly on the thumb's right edge.
      final int thumbRight = thumbLeft + mThumbWidth + mTouchSlop;
      final int thumbBottom = mSliderBottom + mTouchSlop;
      return (x > thumbLeft) && (x < thumbRight) && (y > thumbTop) && (y < thumbBottom);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
      float x;
      float y;

      // With no actions every touch is consumed and ignored.
      if (mNumberActions <= 0) {
          return true;
      }

      final int action = ev.getActionMasked();
      switch (action) {
      case MotionEvent.ACTION_DOWN:
          x = ev.getX();
          y = ev.getY();

          // Check if the user grabbed the thumb.
          if (isEnabled() && hitThumb(x, y)) {
              setPressed(true);
              mTouchMode = TOUCH_MODE_DOWN;
              mTouchX = x;
              mTouchY = y;
          }
          break;

      case MotionEvent.ACTION_MOVE:
          switch (mTouchMode) {
          case TOUCH_MODE_DOWN:
              x = ev.getX();
              y = ev.getY();
              // A drag starts only after the slop is passed on either axis; re-basing the start
              // point keeps the thumb from jumping by that distance.
              if (Math.abs(x - mTouchX) > mTouchSlop || Math.abs(y - mTouchY) > mTouchSlop) {
                  mTouchMode = TOUCH_MODE_DRAGGING;
                  mTouchX = x;
                  mTouchY = y;
              }
              break;

          case TOUCH_MODE_DRAGGING:
              x = ev.getX();
              final float dx = x - mTouchX;
              // Only the x movement counts, and the thumb is clamped between 0 and the scroll
              // range.
              final float newPos = Math.max(0, Math.min(mThumbPosition + dx, getThumbScrollRange()));
              if (newPos != mThumbPosition) {
                  mThumbPosition = newPos;
                  mTouchX = x;
                  invalidate();
              }
              break;
          }
          break;

      case MotionEvent.ACTION_UP:
          // Under accessibility focus, an up acts as a click that cycles the selection.
          if (mIsAccessibilityFocused && isEnabled()) {
              performClick();
          } else if (isEnabled()) {
              if (mTouchMode == TOUCH_MODE_DRAGGING) {
                  // At the end of a drag the selection snaps to the nearest slot and the listener
                  // is told.
                  setActionInternal(getTargetAction(), true);
                  invalidate();
              } else {
                  x = ev.getX();
                  // A tap centres the thumb on the finger: with x 200, left 10 and width 101 the
                  // position is 200 - 10 - 50.5 = 139.5. getTargetAction gives (202 - 139.5) / 101
                  // + 0.5, truncated to 1, and then 3 - 1 - 1 = 1. Taps within the slop of the
                  // current position do nothing.
                  final float newThumbPos = Math.max(0, Math.min(x - mSliderLeft - mThumbWidth / 2.0f, getThumbScrollRange()));
                  if (Math.abs(newThumbPos - mThumbPosition) > mTouchSlop) {
                      mThumbPosition = newThumbPos;
                    setActionInternal(getTargetAction(), true);
                      invalidate();
                  }
              }
          }

          setPressed(false);
          mTouchMode = TOUCH_MODE_IDLE;
          break;

     case MotionEvent.ACTION_CANCEL:
          if (mTouchMode == TOUCH_MODE_DRAGGING) {
              // Cancelling a drag restores the current action, which also re-notifies with the
              // same value.
              setActionInternal(mCurrentAction, true);
          }
          setPressed(false);
          mTouchMode = TOUCH_MODE_IDLE;
          invalidate();
          break;
      }

      return true;
  }

  @Override
  public boolean performClick() {
      // Clicks step forward and wrap: with 3 actions, index 2 goes to 0.
      if (mCurrentAction >= mNumberActions - 1) {
          mCurrentAction = 0;
      } else {
          mCurrentAction++;
      }
      setActionInternal(mCurrentAction, true);

      return true;
  }

  /**
   * Sets the currently selected action.
   *
   * @param action The index of the selected item.
   */
  public void setAction(int action) {
      // Does not notify; an index outside the action range throws.
      setActionInternal(action, false);
  }

  /**
   * Sets the selected action to the specified value.
   *
   * @param value The value of the selected action.
   */
  public void setActionByValue(String value) {
      // A null, empty or unmatched value leaves the selection as it is; if values repeat, the
      // first match wins.
      if (null != value && !value.isEmpty()) {
          for (int idx = 0; idx < mActions.size(); idx++) {
              if (value.equals(mActions.get(idx).getValue())) {
                  setActionInternal(idx, false);
                  return;
              }
          }
      }
  }

  private void setActionInternal(int action, boolean notify) {
      if (action < 0 || action >= mNumberActions) {
          throw new IndexOutOfBoundsException("Invalid action: " + action);
      }
      mCurrentAction = action;
      mThumbPositionInvalidated = true;
      invalidate();

    if (notify && mListener != null) {
      mListener.onStateChanged(mActions.get(action).getValue());
    }

    // getContentDescription is overridden to build the full phrase, so this stored value matters
    // only to code that reads the field itself.
    setContentDescription(mActions.get(action).getAccessibilityValue());
  }

  private void updateThumbPosition() {
      if (mThumbPositionInvalidated) {
          // Slot index times thumb width: index 2 with width 101 gives 202, the end of the scroll
          // range.
          mThumbPosition = mThumbWidth * mCurrentAction;
          mThumbPositionInvalidated = false;
      }
  }

  private int getTargetAction() {
      int action;
      if (mThumbWidth == 0) {
          // Before measuring, -1 is returned, and setActionInternal rejects it.
          action = -1;
      } else {
          // Distance from the right end in slots, rounded to nearest: range 207, width 103 and
          // position 200 give 7 / 103 + 0.5, truncated to 0. That flips to 3 - 1 - 0 = 2.
          action = (int) ((getThumbScrollRange() - mThumbPosition) / mThumbWidth  + 0.5f);
          // Labels and thumb are placed from the left in both layout directions.
          action = mNumberActions - 1 - action;
        }
      return action;
    }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Left and right step one action without wrapping; at either end the key goes to super.
      if (isEnabled() && mNumberActions > 0) {
          switch (keyCode) {
          case KeyEvent.KEYCODE_DPAD_LEFT:
              if (mCurrentAction > 0) {
                  mCurrentAction--;
                  setActionInternal(mCurrentAction, true);
                  return true;
              }
              break;
          case KeyEvent.KEYCODE_DPAD_RIGHT:
              if (mCurrentAction < mNumberActions - 1) {
                  mCurrentAction++;
                  setActionInternal(mCurrentAction, true);
                  return true;
              }
              break;
          }
      }

      return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
      if (isEnabled() && mNumberActions > 0) {
          switch (keyCode) {
          // Center or enter, on key up, behaves as a click.
          case KeyEvent.KEYCODE_DPAD_CENTER:
          case KeyEvent.KEYCODE_ENTER:
              performClick();
              return true;
          }
      }
      return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      // When accessibility focused and made invisible, disables accessibility focus.
      if (View.GONE == visibility || View.INVISIBLE == visibility) {
          mIsAccessibilityFocused = false;
      }
  }

  @Override
  public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
      super.onInitializeAccessibilityEvent(event);
      event.setClassName(ActionSlider.class.getName());
      // Tracks accessibility focus for the touch-up click handling.
      switch (event.getEventType()) {
      case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
          mIsAccessibilityFocused = true;
          break;
      case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
          mIsAccessibilityFocused = false;
          break;
      }
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
      super.onInitializeAccessibilityNodeInfo(info);
      info.setClassName(ActionSlider.class.getName());
      info.addAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS);
      info.addAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
  }

  @Override
    public String getContentDescription() {
        // Covers the case of no actions. Otherwise the resource string gets the accessibility
        // value, the 1-based position and the count: the second of three gives 2 and 3.
        if (mCurrentAction >= mNumberActions) {
            return "";
        }
        final String value = mActions.get(mCurrentAction).getAccessibilityValue();
        final String contentDescription = getResources().getString(
                R.string.action_slider_content_description, value, (mCurrentAction + 1),
                mNumberActions);
        return contentDescription;
    }

    @Override
    public void setState(String state, boolean notify) {
        // When notify is true the listener gets getState even if no action matched, which is then
        // the unchanged current value.
        setActionByValue(state);

        if (null != mListener && notify) {
            mListener.onStateChanged(getState());
        }
    }

    @Override
    public String getState() {
        // Reads mActions at the current index directly, with no empty check.
        return mActions.get(mCurrentAction).getValue();
    }

}
