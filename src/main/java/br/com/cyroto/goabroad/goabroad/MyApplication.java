package br.com.cyroto.goabroad.goabroad;

import android.app.Application;

import br.com.cyroto.goabroad.goabroad.dao.SqlLiteDbHelper;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Copies the bundled content database from assets on the first start.
        SqlLiteDbHelper.init(this);
    }
}
