/*
 * Builds the home screen in code as one button, labelled from a string resource, that fills the
 * content view. Its click starts the About screen through AboutActivity.launch.
 */
package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.androidesk.R;

/**
 * The launcher. Its button opens the About screen.
 */
public class HomeActivity extends GeneralActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button aboutBtn = new Button(this);
        aboutBtn.setText(R.string.about);
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.launch(HomeActivity.this);
            }
        });
        setContentView(aboutBtn);
    }
}
