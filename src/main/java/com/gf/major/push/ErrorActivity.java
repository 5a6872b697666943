/*
 * Shows the fixed error layout and nothing else; it keeps no state and handles no input.
 */
package com.gf.major.push;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error);
    }
}
