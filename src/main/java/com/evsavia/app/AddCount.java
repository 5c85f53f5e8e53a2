/*
 * Writes one fixed info-level entry to the Android log whenever add runs.
 */
package com.evsavia.app;

import android.util.Log;

public class AddCount {

    public void add(){
        Log.i("SKSK","SSSS");
    }
}
