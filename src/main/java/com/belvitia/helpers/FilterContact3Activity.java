/*
 * Form for adding, editing or deleting a message keyword filter (a FilterTextMsg record), which
 * holds one word. The int extra "action" selects the mode. 0 is a blank form. 1 and 2 prefill from
 * the "word" extra and load the records whose text equals it, and 2 also shows a delete button.
 * save inserts a record for 0 and 1 or rewrites the first loaded one for 2, then closes the
 * screen.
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
import com.belvitia.database.FilterTextMsg;
import com.gc.materialdesign.views.ButtonFloat;

import java.util.List;

public class FilterContact3Activity extends ActionBarActivity {

    private Toolbar toolbar;
    private ButtonFloat buttonFloat1;
    private ButtonFloat buttonFloat2;

    private String word;
    private int action;

    /**
     * Null for action 0; otherwise holds every record whose text equals the word, though only
     * element 0 is touched.
     */
    List<FilterTextMsg> filter;

    private boolean changesMade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_contact_3);

        final Intent intent = getIntent();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonFloat1 = (ButtonFloat) findViewById(R.id.buttonFloat1);
        buttonFloat2 = (ButtonFloat) findViewById(R.id.buttonFloat2);

        // A missing extra gives 0, the new-record mode.
        action = intent.getIntExtra("action", 0);
        if (action == 1 || action == 2) {
            word = intent.getStringExtra("word");

            // The match is on the whole stored text being equal to the word, not on a substring.
            filter = FilterTextMsg.find(FilterTextMsg.class, "text = ?", word);

            getEditText().setText(word);

            // Delete reads element 0, so it needs at least one record with that text.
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

        // Set once onCreate is done, so showBackPressedDialog always builds its dialog after that.
        changesMade = true;
    }

    /**
     * No length check: an empty field is stored as an empty word.
     */
    private void save() {
        if (action == 0 || action == 1) {
            // This local filter hides the list field within this branch.
            FilterTextMsg filter = new FilterTextMsg(getEditText().getText().toString());
            filter.save();
        } else {
            // Precondition: the list has at least one record; its text is overwritten with the
            // field's text.
            filter.get(0).text = getEditText().getText().toString();
            filter.get(0).save();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back takes the default path and does not open the dialog below.
        super.onBackPressed();
    }

    /**
     * The dialog cannot be dismissed without a choice. "Exit" finishes the activity, while "Save
     * and exit" and "Cancel" only close the dialog.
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
