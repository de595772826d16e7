/*
 * Builds and shows a dialog from one fixed layout. The Builder collects resource ids, an optional
 * content view, an optional radio list and the settings for two buttons, and show() creates the
 * dialog, fills the layout and displays it in one step. Each button click calls that button's
 * listener with the dialog and a which value. That value is the button constant, or the index of
 * the checked radio button when a list was set. Setters only take effect if they run before
 * show(), except mItems, which the click handler reads again when a click happens.
 */
package com.ixdetro.picasso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidesk.R;

/**
 * A dialog with the app's own layout: title, message, an optional view or radio list, and two
 * buttons, negative on the left.
 */
public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private int mTitle;
        private int mMessage;
        private View mView;
        /**
         * A new dialog can be cancelled by default, but a touch outside it does not close it
         * unless setCancelWithTouchOutside(true) is called.
         */
        private boolean mCancelable = true;
        private boolean mCancelWithTouchOutside;
        private int mNegativeText;
        private int mPositiveText;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mPositiveListener;
        /**
         * The two highlight flags are independent, so both buttons, either one or neither can be
         * highlighted.
         */
        private boolean mNegativeSelected;
        private boolean mPositiveSelected;
        private String[] mItems;
        /**
         * This index into mItems starts checked. It defaults to 0, so the first item is checked
         * unless another index is given, and an index outside the list leaves nothing checked.
         */
        private int mCheckedItem;
        /**
         * This is the layout width in pixels that each radio button is given. Height is always
         * wrap-content.
         */
        private int mItemsWidth;

        public Builder(Context context) {
            mContext = context;
        }

        public void setTitle(int resId) {
            mTitle = resId;
        }

        public void setMessage(int resId) {
            mMessage = resId;
        }

        public void setView(View view) {
            mView = view;
        }

        public View getView() {
            return mView;
        }

        public void setCancelable(boolean cancelable) {
            mCancelable = cancelable;
        }

        public void setCancelWithTouchOutside(boolean cancel) {
            mCancelWithTouchOutside = cancel;
        }

        public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            mNegativeText = resId;
            mNegativeListener = listener;
        }

        public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            mPositiveText = resId;
            mPositiveListener = listener;
        }

        /**
         * The selected button is the recommended one and is highlighted.
         */
        public void setNegativeButtonSelected(boolean selected) {
            mNegativeSelected = selected;
        }

        public void setPositiveButtonSelected(boolean selected) {
            mPositiveSelected = selected;
        }

        /**
         * A radio list of the given width in pixels. The buttons then pass the checked index as
         * which.
         */
        public void setSingleChoiceItems(String[] items, int checkedItem, int widthPx) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemsWidth = widthPx;
        }

        public CustomAlertDialog show() {
            CustomAlertDialog dialog = new CustomAlertDialog(mContext);
            // The layout carries its own title view, so the window title is turned off. Android
            // requires this call to come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The next lines pass mTitle and mMessage to setText(int) as resource ids, so setTitle
            // and setMessage must have been called with real ids before show().
            dialog.setContentView(R.layout.custom_alert_dialog);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(mTitle);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(mMessage);
            if (mView != null) {
                ((FrameLayout) dialog.findViewById(R.id.dialog_content)).addView(mView);
            }
            // The group is looked up even when there are no items, because setupButton hands it to
            // the click handler. Without items it stays empty.
            RadioGroup choices = dialog.findViewById(R.id.dialog_choices);
            if (mItems != null) {
                for (int i = 0; i < mItems.length; i++) {
                    RadioButton item = new RadioButton(mContext);
                    item.setText(mItems[i]);
                    choices.addView(item, mItemsWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only the item at mCheckedItem ends up checked. For example, three items with
                    // mCheckedItem 1 check the second one.
                    item.setChecked(i == mCheckedItem);
                }
            }
            // Both buttons are always set up, so both text ids must be valid resources even if a
            // button is not wanted.
            setupButton(dialog, choices, R.id.dialog_negative, mNegativeText, mNegativeListener,
                    mNegativeSelected, DialogInterface.BUTTON_NEGATIVE);
            setupButton(dialog, choices, R.id.dialog_positive, mPositiveText, mPositiveListener,
                    mPositiveSelected, DialogInterface.BUTTON_POSITIVE);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelWithTouchOutside);
            // The shown dialog is returned so the caller can dismiss it or look up its views.
            dialog.show();
            return dialog;
        }

        /**
         * Sets the button text, applies the highlight when selected is true, and attaches a click
         * handler that forwards to listener. The dialog is not dismissed here, so a listener that
         * wants it closed must dismiss it itself. The handler has no null check, so any button
         * that can be clicked needs a listener.
         */
        private void setupButton(final CustomAlertDialog dialog, final RadioGroup choices, int id,
                                 int textId, final DialogInterface.OnClickListener listener,
                                 boolean selected, final int which) {
            Button button = dialog.findViewById(id);
            button.setText(textId);
            if (selected) {
                // The highlight uses a color resource as the button background, with a separate
                // color for the text.
                button.setBackgroundResource(R.color.btn_selected);
                button.setTextColor(mContext.getResources().getColor(R.color.btn_selected_text));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a list, the checked button id is turned back into its position in the
                    // group. Picking the second of three items passes 1. When nothing is checked
                    // the id is -1, no view is found, and indexOfChild reports -1.
                    if (mItems != null) {
                        listener.onClick(dialog,
                                choices.indexOfChild(choices.findViewById(choices.getCheckedRadioButtonId())));
                    } else {
                        // Without a list, which is the constant given for this button,
                        // BUTTON_NEGATIVE or BUTTON_POSITIVE.
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
