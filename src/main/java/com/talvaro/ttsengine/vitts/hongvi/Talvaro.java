/*
 * Has no screen: onCreate finishes immediately, so launching it simply returns to the caller.
 */
package com.talvaro.ttsengine.vitts.hongvi;

import android.app.Activity;
import android.os.Bundle;

/**
 * <p>Dummy activity to indicate there is no user interface.
 */
public class Talvaro extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
