/*
 * The open camera stands for the torch's on state. toggle either opens the camera, sets torch mode
 * and starts the preview, or turns the flash off, stops the preview and releases the camera. Each
 * toggle broadcasts the new state. isWorking reads the same field, so the state lives only in this
 * instance.
 */
package com.first.screen.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

/**
 * Camera torch; every toggle broadcasts the new state, which the shortcut panel shows.
 */
public class FlashLight {
    /**
     * Receivers must match these exact action strings, spelling included.
     */
    public static final String ACTION_FLASHLIHGT_ON = "com.first.screen.ACTION_FLASHLIHGT_ON";
    public static final String ACTION_FLASHLIHGT_OFF = "com.first.screen.ACTION_FLASHLIHGT_OFF";
    private Context mContext = null;
    private Camera mCamera = null;

    public FlashLight(Context context) {
        mContext = context;
    }

    public boolean isWorking() {
        return mCamera != null;
    }

    public void toggle() {
        if (mCamera == null) {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
            mContext.sendBroadcast(new Intent(ACTION_FLASHLIHGT_ON));
        } else {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field makes isWorking report false and makes the next toggle open the
            // camera again.
            mCamera = null;
            mContext.sendBroadcast(new Intent(ACTION_FLASHLIHGT_OFF));
        }
    }
}
