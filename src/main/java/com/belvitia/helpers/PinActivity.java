/*
 * Lock screen that asks for a PIN on a ten-digit keypad before launching the app named by the
 * "packageName" extra. Each digit press writes the digit into the box at position and appends it
 * to inputPassword. changePosition then advances position and compares the input with the stored
 * password after every digit. A match launches the target app; a wrong fourth digit clears all
 * four boxes. Exit sends the user to the home screen instead.
 */
package com.belvitia.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvitia.R;
import com.belvitia.classes.AppPrefs;

public class PinActivity extends Activity  implements View.OnClickListener {
    /**
     * Static state is shared by every instance and outlives it. onCreate reloads password and
     * resets position and inputPassword; the boxes are new with each instance.
     */
    private static EditText currentET = null;
    /**
     * The box that a delete clears, one to the left of the cursor.
     */
    private static EditText previousET;
    /**
     * Digits typed so far; its length equals position until the fourth digit is typed.
     */
    private static String inputPassword = "";
    private static String password = "";
    private static AppPrefs prefs;
    /**
     * Index of the next box to fill; the code keeps it between 0 and 3.
     */
    private static int position;
    private static String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        packageName = getIntent().getStringExtra("packageName");

        prefs = new AppPrefs(getApplicationContext());
        // "1234" is the PIN when none is stored.
        password = prefs.getString("appLockerPassword","1234");
        // The static fields keep their values from an earlier instance, so they are reset for each
        // new one.
        position = 0;
        inputPassword = "";

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        findViewById(R.id.buttonExit).setOnClickListener(this);
        findViewById(R.id.button0).setOnClickListener(this);
        findViewById(R.id.buttonDeleteBack).setOnClickListener(this);
    }

    /**
     * Chooses by API level: from Honeycomb on it sets a text input type and makes the text
     * selectable; before that it sets TYPE_NULL and keeps the box focusable.
     */
    public static void disableSoftInputFromAppearing(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setFocusable(true);
        }
    }

    private EditText getPinBox0() {
        return (EditText) findViewById(R.id.pinBox0);
    }

    private EditText getPinBox1() {
        return (EditText) findViewById(R.id.pinBox1);
    }

    private EditText getPinBox2() {
        return (EditText) findViewById(R.id.pinBox2);
    }

    private EditText getPinBox3() {
        return (EditText) findViewById(R.id.pinBox3);
    }

    @Override
    public void onClick(View view) {
        // Because position stays between 0 and 3, one of these cases always sets currentET before
        // a digit is written.
        switch(position){
            case 0:
                currentET = getPinBox0();
                break;
            case 1:
                currentET = getPinBox1();
                break;
            case 2:
                currentET = getPinBox2();
                break;
            case 3:
                currentET = getPinBox3();
                break;
        }

        // Every digit button does the same three steps: show the digit, append it, advance the
        // cursor.
        switch(view.getId()){

            case R.id.button1:
                currentET.setText("1");
                inputPassword = inputPassword + "1";
                changePosition(position,false);
                break;
            case R.id.button2:
                currentET.setText("2");
                inputPassword = inputPassword + "2";
                changePosition(position,false);
                break;
            case R.id.button3:
                currentET.setText("3");
                inputPassword = inputPassword + "3";
                changePosition(position,false);
                break;
            case R.id.button4:
                currentET.setText("4");
                inputPassword = inputPassword + "4";
                changePosition(position,false);
                break;
            case R.id.button5:
                currentET.setText("5");
                inputPassword = inputPassword + "5";
                changePosition(position,false);
                break;
            case R.id.button6:
                currentET.setText("6");
                inputPassword = inputPassword + "6";
                changePosition(position,false);
                break;
            case R.id.button7:
                currentET.setText("7");
                inputPassword = inputPassword + "7";
                changePosition(position,false);
                break;
            case R.id.button8:
                currentET.setText("8");
                inputPassword = inputPassword + "8";
                changePosition(position,false);
                break;
            case R.id.button9:
                currentET.setText("9");
                inputPassword = inputPassword + "9";
                changePosition(position,false);
                break;
            // Exit finishes this screen and opens the home screen in a new task, without starting
            // the target app.
            case R.id.buttonExit:
                finish();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                break;
            case R.id.button0:
                currentET.setText("0");
                inputPassword = inputPassword + "0";
                changePosition(position,false);
                break;
            case R.id.buttonDeleteBack:
                // previousET is the box before the cursor. At position 0 it keeps its old value, but
                // changePosition ignores a delete there.
                switch(position) {
                    case 1:
                        previousET = getPinBox0();
                        break;
                    case 2:
                        previousET = getPinBox1();
                        break;
                    case 3:
                        previousET = getPinBox2();
                        break;
                }
                changePosition(position,true);
                break;
        }
    }

    /**
     * The parameter position shadows the static field, so the writes go through
     * PinActivity.position, while the checks below see the value from before the increment.
     */
    private void changePosition(int position, boolean isDelete){
        if(!isDelete){
            if(position<3)
                PinActivity.position++;
            // The check runs after every digit, not just the fourth. For example, with password
            // "1234", the digits 1, 2 and 3 move the cursor to 3; the 4 leaves it at 3,
            // inputPassword becomes "1234", it matches, and the target app launches. A stored
            // password of two digits would match after two presses.
            if(inputPassword.equals(password)){
                finish();
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(launchIntent);
            }
            else if(position == 3){
                inputPassword = "";
                PinActivity.position = 0;
                getPinBox0().setText("");
                getPinBox1().setText("");
                getPinBox2().setText("");
                getPinBox3().setText("");
                Toast.makeText(getApplicationContext(), "Wrong password!", Toast.LENGTH_LONG).show();
            }
        }
        else{
            // At position 0 nothing has been typed, so there is nothing to remove. For example,
            // after "12" the cursor is at 2; a delete leaves "1", moves the cursor to 1 and clears
            // box 1.
            if(position>0){
                inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
                PinActivity.position--;
                previousET.setText("");
            }
        }

    }
}
