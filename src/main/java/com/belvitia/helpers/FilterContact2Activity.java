/*
 * Form for adding, editing or deleting an SMS filter (a FilterSms record), which holds only a
 * phone number. The int extra "action" selects the mode. 0 is a blank form. 1 and 2 prefill the
 * number from the "phoneNumber" extra and load the matching records, and 2 also shows a delete
 * button. save inserts a new record for 0 and 1 or rewrites the first loaded one for 2, then
 * finishes.
 */
package com.belvitia.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.belvitia.R;
import com.belvitia.database.FilterSms;
import com.gc.materialdesign.views.ButtonFloat;

import java.util.List;

public class FilterContact2Activity extends ActionBarActivity {

    private Toolbar toolbar;
    private ButtonFloat buttonFloat1;
    private ButtonFloat buttonFloat2;

    private String number;
    private int action;

    /**
     * Null for action 0; for 1 and 2 it holds every record whose phone equals the number, but only
     * element 0 is used.
     */
    List<FilterSms> filter;

    private boolean changesMade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_contact_2);

        final Intent intent = getIntent();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonFloat1 = (ButtonFloat) findViewById(R.id.buttonFloat1);
        buttonFloat2 = (ButtonFloat) findViewById(R.id.buttonFloat2);

        // A missing extra gives 0, the new-record mode.
        action = intent.getIntExtra("action", 0);
        if (action == 1 || action == 2) {
            number = intent.getStringExtra("phoneNumber");

            filter = FilterSms.find(FilterSms.class, "phone = ?", number);

            getEditText().setText(number);

            // Delete reads element 0, so it needs at least one match for the number.
            if (action == 2) {
                buttonFloat2.setVisibility(View.VISIBLE);
                buttonFloat2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter.get(0).delete();
                        finish();
                    }
                });
            }

        }

        buttonFloat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Set at the end of onCreate, so once the screen is built showBackPressedDialog always
        // shows its dialog.
        changesMade = true;
    }

    /**
     * There is no empty check: whatever is in the field, even nothing, is stored.
     */
    private void save() {
        if (action == 0 || action == 1) {
            // This local filter hides the list field inside this branch.
            FilterSms filter = new FilterSms(getEditText().getText().toString());
            filter.save();
        } else {
            // Precondition: the list holds at least one record; its phone is replaced with the
            // field's text.
            filter.get(0).phone = getEditText().getText().toString();
            filter.get(0).save();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back uses the default handling and does not show the dialog below.
        super.onBackPressed();
    }

    /**
     * The dialog cannot be dismissed without a choice. "Exit" finishes the activity; the other two
     * buttons only close the dialog.
     */
    public void showBackPressedDialog() {
        if (changesMade) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Do you really want to exit?").setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton("Save and exit",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                    .setNeutralButton("Exit",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            }

                    );
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * The field is looked up on every call.
     */
    private EditText getEditText() {
        return (EditText) findViewById(R.id.editText);
    }
}
