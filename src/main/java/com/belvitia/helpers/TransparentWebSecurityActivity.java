/*
 * Shows a material dialog warning that the page just visited is dangerous, and the activity draws
 * nothing of its own beside it. Cancel only closes the dialog. Accept starts the home screen in a
 * new task, which takes the user away from the browser.
 */
package com.belvitia.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvitia.R;
import com.gc.materialdesign.widgets.Dialog;

/**
 * Warns that the page just visited is dangerous; accept leaves the browser for the home screen.
 */
public class TransparentWebSecurityActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dialog dialog = new Dialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.text_web_dangerous));
        dialog.addCancelButton(getResources().getString(R.string.button_cancel));
        // Finishing when the dialog is dismissed ties the activity's life to the dialog, so no
        // blank activity is left on screen once the warning is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            }
        });
        dialog.show();
    }
}
