/*
 * Builds the alert dialog used by the pages. Builder collects the texts, cancelability and a
 * confirm listener. build() creates the dialog, inflates the layout, fills the views and wires
 * both buttons, and each call to it gives a new dialog.
 */
package sdk.app.base.h5.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import b.a.a.FaceSdkConfig;
import com.belretra.esignsdk.R;

/**
 * A dialog on dialog_fragment_alert: a title, a message, a cancel and a confirm button. The
 * confirm button takes the config's confirmBackColor and confirmTextColor when they are set.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public Context context;
        public String title;
        public String message;
        /**
         * A built dialog can be dismissed with back unless cancelable(false) is called.
         */
        public boolean cancelable = true;
        public String positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed
         * into the field.
         */
        public Builder cancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setPositiveButtonListener(DialogInterface.OnClickListener listener) {
            this.positiveButtonListener = listener;
            return this;
        }

        public CustomDialog build() {
            final CustomDialog dialog = new CustomDialog(context);
            // The no-title feature has to be requested before setContentView, because Android
            // throws once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_fragment_alert);
            dialog.getWindow().setWindowAnimations(R.style.dialog_anim_style);
            dialog.setCancelable(cancelable);
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_msg)).setText(message);
            TextView okView = dialog.findViewById(R.id.tv_ok);
            // Without a text, the button keeps whatever text the layout gives it.
            if (positiveButtonText != null) {
                okView.setText(positiveButtonText);
            }
            // Zero means the config left the color unset, so a color value of 0 can never be
            // applied here.
            if (FaceSdkConfig.getInstance().confirmBackColor != 0) {
                okView.setBackgroundColor(FaceSdkConfig.getInstance().confirmBackColor);
            }
            if (FaceSdkConfig.getInstance().confirmTextColor != 0) {
                okView.setTextColor(FaceSdkConfig.getInstance().confirmTextColor);
            }
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm button never dismisses the dialog itself: a listener that wants
                    // it closed must dismiss the dialog it is handed, and with no listener the tap
                    // does nothing.
                    if (positiveButtonListener != null) {
                        positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses; no listener is told about it.
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
