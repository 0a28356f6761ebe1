/*
 * Mutable holder whose setters store and getters return each value as given, with no checks and no
 * link kept between the three fields.
 */
package com.renviren.datalogger6.model;

import android.graphics.Bitmap;

/**
 * Outcome of a vault picture download. bitmap is set only on success.
 */
public class PictureRequestResponse {

    /**
     * Boxed, so it reads null until set, and unboxing it then throws.
     */
    private Boolean success;
    private String message;
    private Bitmap bitmap;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
