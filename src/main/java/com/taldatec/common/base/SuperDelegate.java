/*
 * Extends ISuperActivity with one handler per activity lifecycle callback, which SuperActivity
 * calls after the matching super method.
 */
package com.taldatec.common.base;

import android.content.Intent;
import android.os.Bundle;

public interface SuperDelegate extends ISuperActivity {

    public void handleNewIntent(Intent intent);

    public void handleCreate(Bundle savedInstanceState);

    public void handleStart();

    public void handleSaveState(Bundle outState);

    public void handleResume();

    public void handlePause();

    public void handleStop();

    public void handleDestroy();

}
