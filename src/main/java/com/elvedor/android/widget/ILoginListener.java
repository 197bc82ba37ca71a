package com.elvedor.android.widget;

/** Told how a login ended. */
public interface ILoginListener {
    void onLoginSuccess();

    void onLoginFailed();
}
