/*
 * Binds one order-entry field to its views: a text field, a main view that frames it, and optional
 * hint and clear views, each looked up by id in the root view. createDelegate supplies a
 * FieldPresenter whose EditTextFocusController editor reaches back into the field through
 * FieldCallbacks, so typed text is parsed by onTextChanged and dialog presses lead to openEditor.
 * A chosen value flows through onValueSelected, which notifies the listener only when it differs
 * from the old one and then redraws the text. applyState and setFieldEnabled switch between
 * showing the text field and a plain text view. setHighlighted2 recolours the main view's ripple
 * and blinks its pressed state.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import common.StringUtils;

import app.ids.StringIds;

import atws.shared.ui.component.EnhancedEditText;
import atws.shared.util.BaseUIUtil;

import java.lang.reflect.Field;
import java.util.List;

import orders.OrderRulesResponse;
import orders.OrderRules;

public abstract class OrderEntryFieldBase extends OrderEntryFieldBase2 {

    public final OrderEntryDataHolder dataHolder;
    public final EditText textField;
    public final View mainView;
    public final View hintView;
    public final View clearView;
    public TouchCallback listener2;
    /**
     * Field initializers run after the superclass constructor returns and before the constructor
     * body, so the delegate must already hold its field listener here; the cast expects an
     * EditTextFocusController, the kind FieldPresenter.createEditor builds.
     */
    public EditTextFocusController editor = (EditTextFocusController) getDelegate().getFieldListener();
    /**
     * True while the field is highlighted; it keeps the blink loop of the two runnables below
     * going.
     */
    public boolean pressed = false;
    public ColorStateList rippleColor;
    /**
     * Offsets of -20 on left and top and +20 on right and bottom, handed out as the editor's
     * anchor rect; one shared instance serves every field.
     */
    public static final Rect EXPANDED_TOUCH_BOUNDS = new Rect(-20, -20, 20, 20);
    /**
     * With releasedRunnable, blinks the main view while pressed is true: pressed state on for 1000
     * ms, then off for 500 ms, so one cycle takes 1.5 s.
     */
    public Runnable pressedRunnable = new Runnable() {
        public void run() {
            mainView.setPressed(true);
            mainView.postOnAnimationDelayed(releasedRunnable, 1000);
        }
    };
    /**
     * Turns the pressed state off and re-arms the cycle only while pressed still holds, so
     * clearing the highlight ends the loop at the next release.
     */
    public Runnable releasedRunnable = new Runnable() {
        public void run() {
            mainView.setPressed(false);
            if (pressed) {
                mainView.postOnAnimationDelayed(pressedRunnable, 500);
            }
        }
    };

    public OrderEntryFieldBase(final OrderEntryDataHolder dataHolder_, Activity activity_, List list_, View rootView_, int mainViewLayoutId_, int hintViewLayoutId_,
                                  int mainViewId_, int textFieldId_, int hintViewId_, int clearViewId_, final ValueChangeListener listener_) {
        super(new OrderEntryViewBuilder()
                .setActivity(activity_)
                .setList(list_)
                .setView(rootView_)
                .setLayoutId(mainViewLayoutId_)
                .setHintLayoutId(hintViewLayoutId_)
                .setListener(listener_));
        dataHolder = dataHolder_;
        // An id for which StringUtils.isNoId holds leaves the matching view null, so each of these
        // four views may be null.
        mainView = !StringUtils.isNoId(mainViewId_) ? rootView_.findViewById(mainViewId_) : null;
        textField = !StringUtils.isNoId(textFieldId_) ? (EditText) rootView_.findViewById(textFieldId_) : null;
        hintView = !StringUtils.isNoId(hintViewId_) ? rootView_.findViewById(hintViewId_) : null;
        clearView = !StringUtils.isNoId(clearViewId_) ? rootView_.findViewById(clearViewId_) : null;

        if (textField != null) {
            // The text field is drawn bare: no background, no padding, text centred vertically
            // from the start edge.
            getTextFieldView(this).setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            getTextFieldView(this).setBackgroundDrawable(null);
            getTextFieldView(this).setPadding(0, 0, 0, 0);
        }

        // The click listener is attached before the default view is hidden and the remaining
        // listeners after it; editor is already set by its field initializer at this point.
        editor.attachClickListener();

        if (mainView != null) {
            // With a main view present, the superclass field view is not shown.
            hideDefaultView();
        }

        editor.attachListeners();
        if (textField instanceof EnhancedEditText) {
            ((EnhancedEditText) textField).setFocusRunnable(new Runnable() {
                @Override
                public void run() {
                    getEditor(OrderEntryFieldBase.this).disableAutoSelect();
                    // Move focus to the helper view
                    getHelperView().requestFocus();
                }
            });
        }
    }

    @Override
    public OrderFlags createDelegate(final OrderEntryViewBuilder delegate_) {
        // Each field gets its own FieldPresenter, whose editor talks back to this instance.
        return new FieldPresenter(this, delegate_);
    }

    @Override
    public String getHelpText() {
        // Each link of rules response, rule set and help text may be null; a null or empty rule
        // text falls back to the superclass help.
        OrderRulesResponse orderRules = getOrderRules();
        OrderRules ruleSet = orderRules != null ? orderRules.getRules() : null;
        String ruleText = ruleSet != null ? ruleSet.getHelpText() : null;
        return StringUtils.isNotEmpty(ruleText) ? ruleText : super.getHelpText();
    }

    public boolean allowsEmpty() {
        // Returns false here, so an empty value is not accepted unless a subclass overrides this.
        return false;
    }

    /**
     * Resets the value to null.
     */
    public boolean resetValue() {
        // Returns true so the editor's onPress goes on after a reset.
        setValue(null);
        return true;
    }

    /**
     * Replace parsed value from current text.
     */
    @Override
    public Object getCurrentValue() {
        // While the user is typing, the field's text is parsed first so the returned value
        // includes edits not yet stored.
        if (getTextField() != null && getTextField().hasFocus()) {
            findValue(getCurrentText());
        }
        return getValue();
    }

    /**
     * displayMode true hides the text field and the hint and clear views and shows the text view;
     * false does the opposite. In display mode the main view also goes gone and its clicks are
     * blocked.
     */
    public void updateVisibility(boolean displayMode) {
        if (textField != null) {
            textField.setVisibility(displayMode ? View.GONE : View.VISIBLE);
        }
        setSideViewsVisible(displayMode);
        if (mainView != null) {
            hideDefaultView();
            setHintVisible(displayMode);
            if (editor != null) {
                editor.setClickBlocked(displayMode);
            }
        }
        View textView = getTextView();
        if (textView != null) {
            textView.setVisibility(displayMode ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshText() {
        // Redraws from getCurrentValue, which re-parses the text while focused; a value that fails
        // isValidValue is shown as a single space.
        applyText(isValidValue(getCurrentValue()));
    }

    /**
     * Render text content, optionally as a blank instead of formatted value.
     */
    public void applyText(boolean isValid) {
        if (getTextField() != null) {
            getTextField().setText(isValid ? formatValue(getCurrentValue()) : " ");
        }
        // revalidate runs after every redraw, whether or not a text field exists.
        revalidate();
    }

    /**
     * Parses new text into a typed value.
     */
    public abstract void onTextChanged(String text);

    public void onValueSelected(final Object value) {
        // The old value is captured before setValue so the change test and the extended listener
        // can both see it.
        Object old = getValue();
        setValue(value);
        // Re-selecting an equal value skips loading, the bold-style refresh in onDetach and the
        // listener call, but still redraws the text.
        if (!StringUtils.areEqual(value, old)) {
            setLoaded(true);
            onDetach();
            final ValueChangeListener l = getListener();
            // An ExtendedValueChangeListener also receives the old value, with this field as
            // source.
            if (l instanceof ExtendedValueChangeListener) {
                ((ExtendedValueChangeListener) l).onValueChangedWithSource(this, value, old);
            } else {
                l.onValueChanged(this, value);
            }
        }
        // Example: selecting a value that isValidValue rejects shows one space.
        setDisplayText2(isValidValue(value) ? formatValue(value) : " ");
    }

    public OrderEntryDataHolder getDataHolder() {
        return dataHolder;
    }

    /**
     * Configure editor component which is attached to this field view.
     */
    public abstract void openEditor(Activity activity, View view);

    public abstract void onEditModeChanged(boolean isEditMode);

    /**
     * Formats a value for display.
     */
    public String formatValue(final Object value) {
        // Non-final, so subclasses may replace the plain toText conversion.
        return toText(value);
    }

    public Button getActionButton() {
        // Casts the superclass field view, so that view must be a Button or null.
        return (Button) getFieldView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Text is bold while there are pending changes; the action button is styled when there is
        // no text field.
        BaseUIUtil.setBoldStyle(textField != null ? textField : getActionButton(), hasPendingChanges());
    }

    /**
     * Returns text currently in the field, even if it is being edited.
     */
    public String getCurrentText() {
        // An enabled field reads the plain text view, a disabled one the text field, and without a
        // text field the action button; null when none of these exists.
        if (isEnabled()) {
            return getTextView().getText().toString();
        } else if (getTextField() != null) {
            return getTextField().getText().toString();
        } else {
            return getActionButton() != null ? getActionButton().getText().toString() : null;
        }
    }

    public void setHintVisible(boolean displayMode) {
        // Hint visibility here means the main view: visible only outside display mode.
        BaseUIUtil.setVisibleOrGone(mainView, !displayMode);
    }

    public void hideDefaultView() {
        View defaultView = getFieldView();
        if (defaultView != null) {
            defaultView.setVisibility(View.GONE);
        }
    }

    public void setSideViewsVisible(boolean displayMode) {
        if (hintView != null) {
            hintView.setVisibility(displayMode ? View.GONE : View.VISIBLE);
        }
        if (clearView != null) {
            clearView.setVisibility(displayMode ? View.GONE : View.VISIBLE);
        }
    }

    public void setHighlighted2(boolean isHighlighted) {
        // Only a change of state does anything, so repeated calls with the same flag don't restart
        // the blink.
        if (pressed != isHighlighted) {
            pressed = isHighlighted;

            Drawable mainViewDrawable = mainView.getBackground();
            if (mainViewDrawable instanceof LayerDrawable) {
                LayerDrawable mainViewLayers = (LayerDrawable) mainViewDrawable;
                // Only the first RippleDrawable layer is recoloured; the loop breaks after it.
                for (int i = 0; i < mainViewLayers.getNumberOfLayers(); i++) {
                    Drawable layerDrawable = mainViewLayers.getDrawable(i);
                    if (layerDrawable instanceof RippleDrawable) {
						RippleDrawable foregroundLayer = (RippleDrawable) layerDrawable;
						// The original ripple colour is read once and cached so un-highlighting
						// can restore it.
						if (rippleColor == null) {
							try {
								Drawable.ConstantState state = foregroundLayer.getConstantState();
								// The ripple color is only reachable through the drawable's private state
								Field mColor = state.getClass().getDeclaredField("mColor");
								mColor.setAccessible(true);
								rippleColor = (ColorStateList) mColor.get(state);
							} catch (NoSuchFieldException e) {
								// Ignore
							} catch (IllegalAccessException e) {
								// Ignore
							}
						}
						// With no cached colour the lookup failed, so the ripple keeps its colour
						// and the lookup runs again on the next change.
						if (rippleColor != null) {
							// The highlight uses a one-entry ColorStateList whose empty state set
							// matches every state, filled with the theme's highlight colour.
							foregroundLayer.setColor(
                                isHighlighted
                                    ? new ColorStateList(
                                    new int[][]{
                                        new int[]{}}, new int[]{
                                    BaseUIUtil.getThemeColor(mainView.getContext(), StringIds.rippleHighlightColor)})
                                    : rippleColor);
						}
						break;
					}
				}
			}
			if (isHighlighted) {
				// Pending blink callbacks are removed before a fresh one is posted, so only one
				// loop runs.
				mainView.clearAnimation();
				mainView.removeCallbacks(pressedRunnable);
				mainView.removeCallbacks(releasedRunnable);
				mainView.postOnAnimation(pressedRunnable);
			}
		}
	}

	public EditText getTextField() {
		return textField;
	}

	/** The view that takes the focus when the text field gives it up: the field's container. */
	public View getHelperView() {
		return getContainerView();
	}

	public boolean isSelectable() {
		return false;
	}

	@Override
	public OrderRulesResponse getOrderRules() {
		return dataHolder.getEntryHost().getOrderRules();
	}

	public boolean hasValue(Object value) {
		return value != null;
	}

	public boolean shouldShowPlaceholder() {
		return !isEnabled() && isActive();
	}

	/**
	 * Hook run when the presenter's dialog is dismissed; empty here.
	 */
	public void onSelected() {
	}

	@Override
	public void applyState() {
		super.applyState();
		// Example: an enabled field gives shouldShowPlaceholder false, so updateVisibility(true)
		// hides the text field and shows the text view; a disabled, active field gives
		// updateVisibility(false).
		updateVisibility(!shouldShowPlaceholder());
	}

	public void clearHighlight() {
		setHighlighted2(false);
	}

	public void setListener(TouchCallback listener_) {
		listener2 = listener_;
	}

	public void setDisplayText2(String text) {
		// refreshText afterwards rewrites the text field from the current value.
		TextView view = textField;
		if (view != null) {
			view.setText(text);
		}
		refreshText();
	}

	public void showSideViews(boolean show) {
		BaseUIUtil.setVisibleOrGone(clearView, show);
		BaseUIUtil.setVisibleOrGone(hintView, show);
	}

	@Override
	public void displayValue(Object value) {
		String text;
		if (isValidValue(value)) {
			text = formatValue(value);
		} else {
			text = " ";
		}
		TextView view = getActionButton();
		if (view != null) {
			view.setText(text);
		}
		setDisplayText2(text);
	}

	@Override
	public void setFieldEnabled(boolean enabled) {
		super.setFieldEnabled(enabled);
		updateVisibility(!shouldShowPlaceholder());
	}

	public void displayTextValue(Object value) {
		// Unlike displayValue, a missing value clears the text and the formatted text is trimmed;
		// hasValue only checks for null.
		getTextView().setText(hasValue(value) ? formatValue(value).trim() : "");
	}

	/**
	 * Adapts this field to the editor's host contract: views come from the field, typed text is
	 * parsed through onTextChanged, and edit and dialog events are forwarded to field methods.
	 */
	public class FieldCallbacks extends OrderFlags.FieldHolderBase implements EditTextFocusController.EditTextHost {
		public FieldCallbacks(OrderFlags delegate_) {
			super(delegate_);
		}

		@Override
		public View getTargetView() {
			return OrderEntryFieldBase.getMainView(OrderEntryFieldBase.this);
		}

		@Override
		public Rect getAnchorRect() {
			return OrderEntryFieldBase.getExpandedTouchBounds();
		}

		@Override
		public View getPrimaryView() {
			return OrderEntryFieldBase.getHintView(OrderEntryFieldBase.this);
		}

		@Override
		public void saveText(String s) {
			OrderEntryFieldBase.this.onTextChanged(s);
		}

		@Override
		public void onDone() {
			OrderEntryFieldBase.this.refreshText();
		}

		@Override
		public void setSelectedValue(String s) {
			OrderEntryFieldBase.this.setDisplayText2(s);
		}

		@Override
		public View getHelperView() {
			return OrderEntryFieldBase.this.getHelperView();
		}

		@Override
		public void onDialogClicked() {
			OrderEntryFieldBase.this.clearHighlight();
		}

		@Override
		public void applyEditState(boolean isEditMode) {
			OrderEntryFieldBase.this.onEditModeChanged(isEditMode);
		}

		@Override
		public EditText getTextField() {
			return OrderEntryFieldBase.getTextFieldView(OrderEntryFieldBase.this);
		}

		@Override
		public String getCurrentText() {
			// Formats the stored value, not the live text that the outer getCurrentText reads.
			return OrderEntryFieldBase.this.toText(OrderEntryFieldBase.this.getValue());
		}

		@Override
		public View getActionView() {
			return OrderEntryFieldBase.getClearView(OrderEntryFieldBase.this);
		}

		@Override
		public void storeText(String s) {
			// Typed text is parsed first; then the touch callback, if set, hears of the keyboard.
			saveText(s);
			if (OrderEntryFieldBase.getListener2(OrderEntryFieldBase.this) != null) {
				OrderEntryFieldBase.getListener2(OrderEntryFieldBase.this).onKeyboardTouched();
			}
		}
	}

	/**
	 * Delegate that builds the field's editor and forwards dialog dismissal to onSelected.
	 */
	public class FieldPresenter extends OrderFlags {
		public FieldPresenter(OrderEntryFieldBase field_, OrderEntryViewBuilder delegate_) {
			super(field_, delegate_);
		}

		@Override
		public OrderDialogController createEditor() {
			return new EditTextFocusController(new FieldCallbacks(this)) {
				@Override
				public void onPress(final boolean isRequired) {
					// Focus is cleared first, both here and in bindView.
					FieldPresenter.this.clearFocus();
					// An invalid current value is reset to null before the press is handled; the
					// press goes on only if resetValue returns true, which it does here unless a
					// subclass changes it.
					if (!OrderEntryFieldBase.this.isValidValue(OrderEntryFieldBase.this.getCurrentValue())) {
						if (OrderEntryFieldBase.this.resetValue()) {
							super.onPress(isRequired);
						}
					} else {
						super.onPress(isRequired);
					}
					if (OrderEntryFieldBase.getListener2(OrderEntryFieldBase.this) != null) {
						OrderEntryFieldBase.getListener2(OrderEntryFieldBase.this).onSpinnerSelected();
					}
				}

				@Override
				public void bindView(Activity activity, View dialogView) {
					FieldPresenter.this.clearFocus();
					// openEditor, supplied by each subclass, sets up the dialog view.
					OrderEntryFieldBase.this.openEditor(activity, dialogView);
					if (OrderEntryFieldBase.getListener2(OrderEntryFieldBase.this) != null) {
						OrderEntryFieldBase.getListener2(OrderEntryFieldBase.this).onSpinnerTouched();
					}
				}
			};
		}

		@Override
		public void onDismiss() {
			OrderEntryFieldBase.this.onSelected();
		}
	}

	/**
	 * These static accessors give the inner classes the outer instance's fields.
	 */
	public static Rect getExpandedTouchBounds() {
		return EXPANDED_TOUCH_BOUNDS;
	}

	public static Runnable getReleasedRunnable(OrderEntryFieldBase orderEntryFieldBase) {
		return orderEntryFieldBase.releasedRunnable;
	}

	public static Runnable getPressedRunnable(OrderEntryFieldBase orderEntryFieldBase) {
		return orderEntryFieldBase.pressedRunnable;
	}

	public static View getClearView(OrderEntryFieldBase orderEntryFieldBase) {
		return orderEntryFieldBase.clearView;
	}

	public static View getHintView(OrderEntryFieldBase orderEntryFieldBase) {
		return orderEntryFieldBase.hintView;
	}

	public static EditTextFocusController getEditor(OrderEntryFieldBase orderEntryFieldBase) {
		return orderEntryFieldBase.editor;
	}

	public static EditText getTextFieldView(OrderEntryFieldBase orderEntryFieldBase) {
		return orderEntryFieldBase.textField;
	}

	public static View getMainView(OrderEntryFieldBase orderEntryFieldBase) {
		return orderEntryFieldBase.mainView;
	}

	public static TouchCallback getListener2(OrderEntryFieldBase orderEntryFieldBase) {
		return orderEntryFieldBase.listener2;
	}
}
