/*
 * Stores the application object in a static field during onCreate, for code that holds no Context.
 */
package com.fenviTec.houseLoanAgent.globle;

import android.app.Application;
import android.content.Context;

public class HouseLoanApplication extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }
}
