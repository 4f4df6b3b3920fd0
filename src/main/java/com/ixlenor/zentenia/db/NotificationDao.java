/*
 * Keeps the context and the DatabaseHelper that DatabaseHelper.getHelper returns for it, and
 * declares nothing else.
 */
package com.ixlenor.zentenia.db;

import android.content.Context;

public class NotificationDao {
    private DatabaseHelper helper;
    private Context context;
    public NotificationDao(Context context){
        this.context = context;
        helper = DatabaseHelper.getHelper(context);
    }
}
