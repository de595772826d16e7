package com.ixdetro.picasso.view;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class GeneralActivity extends Activity {
}
