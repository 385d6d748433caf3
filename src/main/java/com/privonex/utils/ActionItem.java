/*
 * Holds one TitlePopup entry's title. The context argument is not stored.
 */
package com.privonex.utils;

import android.content.Context;

/**
 * TitlePopup里的一项
 */
public class ActionItem {
    private CharSequence mTitle;

    public ActionItem(Context context, CharSequence title) {
        this.mTitle = title;
    }

    public CharSequence getmTitle() {
        return mTitle;
    }
}
