package com.elsarix.core;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle and result callbacks that an extension context forwards. Each does nothing
 * unless a subclass overrides it.
 */
public class ActivityStateListener
{
    public void onStart() { }

    public void onRestart() { }

    public void onResume() { }

    public void onPause() { }

    public void onStop() { }

    public void onDestroy() { }

    public void onConfigurationChanged( Configuration newConfig ) { }

    public void onActivityResult( int requestCode, int resultCode, Intent data ) { }
}
