/*
 * Shows a dialog naming a threat found in an installed package and offers to uninstall it or
 * cancel. The "package" and "threatName" extras feed the message and the uninstall request.
 * Accepting starts the system uninstall screen for that package, while cancelling, dismissing or
 * pressing the cancel button each finish the activity. Back is ignored, so leaving goes through
 * the dialog.
 */
package com.belvitia.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belvitia.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.widgets.Dialog;

public class TransparentUIActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String packageName = getIntent().getStringExtra("package");

        View.OnClickListener uninstallListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "package:" scheme URI names the single package the uninstall request acts
                // on.
                Uri packageUri = Uri.parse("package:"+packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                startActivity(uninstallIntent);
                // Finishing right after starting the uninstall keeps this activity from staying
                // behind that screen.
                finish();
            }
        };

        String threatName = getIntent().getStringExtra("threatName");

        // Three lines: detected title, threat name, uninstall prompt; a missing threatName extra
        // shows as the text "null".
        String message =    getResources().getString(R.string.text_ui_detected_title) +  "\n" +
                            threatName + "\n" +
                            getResources().getString(R.string.text_ui_uninstall);

        String deleteText = getResources().getString(R.string.button_delete);

        Dialog dialog = new Dialog(this, "Baboon Antivirus", message);

        // Add cancel button
        dialog.addCancelButton("cancel");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        dialog.setOnAcceptButtonClickListener(uninstallListener);
        dialog.show();

        // Button labels and the accept colour are applied after show(); the cancel click handler
        // set below finishes the activity directly.
        ButtonFlat buttonAccept = dialog.getButtonAccept();
        ButtonFlat buttonCancel = dialog.getButtonCancel();
        buttonAccept.setText(deleteText);
        buttonCancel.setText(getResources().getString(R.string.button_cancel));

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonAccept.setBackgroundColor(getResources().getColor(R.color.tabsColor));

    }

    /**
     * Left empty so Back does nothing while the dialog is up.
     */
    @Override
    public void onBackPressed() {
    }
}
