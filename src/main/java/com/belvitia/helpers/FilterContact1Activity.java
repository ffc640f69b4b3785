/*
 * Form for adding, editing or deleting a call filter (a FilterCalls record): a phone number, a
 * block flag, an auto-reply flag and a reply message. The int extra "action" selects the mode. 0
 * starts an empty form. 1 and 2 load the records matching the "phoneNumber" extra and prefill from
 * the first match, and only 2 shows a delete button. save checks the number, then inserts a record
 * for 0 and 1 or updates the loaded one for 2, and closes the screen.
 */
package com.belvitia.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.belvitia.R;
import com.belvitia.database.FilterCalls;
import com.gc.materialdesign.views.ButtonFloat;

import java.util.List;

public class FilterContact1Activity extends ActionBarActivity {

    private Toolbar toolbar;
    private ButtonFloat buttonFloat1;
    private ButtonFloat buttonFloat2;

    private String number;
    private int action;

    /**
     * Stays null for action 0; otherwise holds every record whose phone equals the number, and
     * only element 0 is ever read or changed.
     */
    List<FilterCalls> filter1;

    /**
     * Gates showBackPressedDialog: while false, that method shows nothing.
     */
    private boolean changesMade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_contact_1);

        final Intent intent = getIntent();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonFloat1 = (ButtonFloat) findViewById(R.id.buttonFloat1);
        buttonFloat2 = (ButtonFloat) findViewById(R.id.buttonFloat2);

        // A missing extra gives 0, the new-record mode.
        action = intent.getIntExtra("action",0);
        if(action == 1 || action == 2){
            number = intent.getStringExtra("phoneNumber");

            // Several records can share a number; the form uses only the first.
            filter1 = FilterCalls.find(FilterCalls.class,"phone = ?",number);

            getEditText().setText(number);

            // With no match, the form shows only the number, and the delete button stays hidden
            // even for action 2.
            if(filter1.size()>0){
                getCheckBox2().setChecked(filter1.get(0).getIsBlocked());
                getCheckBox3().setChecked(filter1.get(0).getAutoReply());
                // The message box is shown only when auto-reply is on; the checkbox listener below
                // keeps the two in step after this.
                if(filter1.get(0).getAutoReply()){
                    getEditText2().setText(filter1.get(0).autoMessage);
                    getEditText2().setVisibility(View.VISIBLE);
                }
                // Delete removes the first match and closes the screen without saving the form.
                if(action == 2) {
                    buttonFloat2.setVisibility(View.VISIBLE);
                    buttonFloat2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            filter1.get(0).delete();
                            finish();
                        }
                    });
                }
            }
        }

        buttonFloat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The listener is registered after the prefill, so the setChecked call above does not fire
        // it; that is why the message box was made visible by hand.
        getCheckBox3().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    getEditText2().setVisibility(View.VISIBLE);
                }
                else{
                    getEditText2().setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * An empty number sets an error on the field and keeps the screen open; otherwise the record
     * is written and the activity finishes.
     */
    private void save(){
        if(getEditText().getText().toString().length() == 0)
            getEditText().setError("Cannot be empty");
        else {
            // Action 1 also inserts a fresh record built from the form instead of changing the
            // loaded one.
            if(action == 0 || action == 1){
                // This local filter1 hides the field of the same name for the rest of the block.
                FilterCalls filter1 = new FilterCalls(getEditText().getText().toString(),getCheckBox2().isChecked(),getCheckBox3().isChecked(),getEditText2().getText().toString());
                filter1.save();
            }
            else{
                // Precondition: filter1 holds at least one record. Every form value, including a
                // possibly changed number, is copied onto it before it is saved.
                filter1.get(0).phone = getEditText().getText().toString();
                filter1.get(0).autoMessage = getEditText2().getText().toString();
                filter1.get(0).block = getCheckBox2().isChecked();
                filter1.get(0).autoReply = getCheckBox3().isChecked();
                filter1.get(0).save();
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to the default handling; it does not open the dialog below.
        super.onBackPressed();
    }

    /**
     * The dialog cannot be dismissed without a choice. "Save and exit" runs save, which stays open
     * on an empty number. "Exit" closes the screen without saving. "Cancel" only closes the
     * dialog.
     */
    public void showBackPressedDialog(){
        if(changesMade) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Do you really want to exit?").setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton("Save and exit",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    save();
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
     * These getters look the view up on every call; nothing is cached.
     */
    private EditText getEditText(){
        return (EditText) findViewById(R.id.editText);
    }
    private CheckBox getCheckBox2() {
        return (CheckBox) findViewById(R.id.checkBox2);
    }

    private CheckBox getCheckBox3() {
        return (CheckBox) findViewById(R.id.checkBox3);
    }

    private EditText getEditText2() {
        return (EditText) findViewById(R.id.editText2);
    }
}
