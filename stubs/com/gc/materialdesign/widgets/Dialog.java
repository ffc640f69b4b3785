/*
 * Builds a titled dialog showing the message above a row of buttons; accept runs any listener set
 * by setOnAcceptButtonClickListener and then dismisses, while a button added by addCancelButton
 * cancels the dialog.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

/**
 * Stand-in for MaterialDesignLibrary's Dialog (not served by any registry): a plain dialog with a
 * title, a message, an accept button and, after addCancelButton, a cancel button.
 */
public class Dialog extends android.app.Dialog {

    private final LinearLayout buttons;
    private final ButtonFlat buttonAccept;
    private ButtonFlat buttonCancel;
    private View.OnClickListener onAcceptButtonClickListener;

    public Dialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(message);
        content.addView(text);
        buttons = new LinearLayout(context);
        content.addView(buttons);
        buttonAccept = new ButtonFlat(context);
        buttonAccept.setText("Accept");
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAcceptButtonClickListener != null)
                    onAcceptButtonClickListener.onClick(v);
                dismiss();
            }
        });
        buttons.addView(buttonAccept);
        setContentView(content);
    }

    public void addCancelButton(String text) {
        buttonCancel = new ButtonFlat(getContext());
        buttonCancel.setText(text);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        buttons.addView(buttonCancel);
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        onAcceptButtonClickListener = listener;
    }

    public ButtonFlat getButtonAccept() {
        return buttonAccept;
    }

    public ButtonFlat getButtonCancel() {
        return buttonCancel;
    }
}
