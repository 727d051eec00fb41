/*
 * Builds a dialog from evaluate_dialog_layout. The Builder collects a title, a message, an
 * optional extra view and two button texts with listeners; create inflates the layout, fills it
 * and sets it on a new EvaluateDialog that has no window title. Nothing is shown until the caller
 * calls show on the result. Each create makes a fresh dialog, but the same content view can't be
 * passed to two creates, since a View can have only one parent and addView throws.
 */
package com.midatix.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.midatix.vpn.R;

public class EvaluateDialog extends Dialog {
    public EvaluateDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTilte(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public EvaluateDialog create() {
            EvaluateDialog dialog = new EvaluateDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with a null root, so the root element's layout params are dropped. Unset
            // title, message or button text reach setText as null, which shows empty text.
            View layout = LayoutInflater.from(context).inflate(R.layout.evaluate_dialog_layout, null);
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            // Without a content view the container stays as the layout defines it.
            if (contentView != null) {
                ((ViewGroup) layout.findViewById(R.id.dialog_content)).addView(contentView);
            }
            // Both buttons are always wired, even with no text or listener; a tap then does
            // nothing.
            setButton(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, as in an
         * AlertDialog callback. The click handler never dismisses the dialog, so a listener that
         * wants it closed has to call dismiss itself.
         */
        private void setButton(final Dialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
