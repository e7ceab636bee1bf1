package com.cherish.basekit.router;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * Builds an explicit Intent from an activity to a screen and starts it; with a request code the
 * screen is started for a result, which comes back to that activity.
 */
public class Router {

    private final Activity from;
    private final Intent intent = new Intent();
    private Class<?> to;
    private int requestCode = -1;

    private Router(Activity from) {
        this.from = from;
    }

    public static Router newIntent(Activity from) {
        return new Router(from);
    }

    public Router to(Class<?> to) {
        this.to = to;
        return this;
    }

    public Router putString(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public Router putInt(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public Router putBoolean(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public Router putSerializable(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public Router requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void launch() {
        if (from == null || to == null) {
            throw new IllegalStateException("Router needs an activity and a target screen");
        }
        intent.setClass(from, to);
        if (requestCode >= 0) {
            from.startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }
}
