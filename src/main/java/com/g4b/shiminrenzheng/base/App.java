/*
 * On process start, sets up Global, then the utility library and the HTTP library's client, and
 * finally the unify SDK, with its PKI part initialised after the core using a terminal id and key.
 */
package com.g4b.shiminrenzheng.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.g4b.unifysdk.G4BUnifyCore;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

/**
 * The Application: sets up Global (the context Sp and the screens use), the SDK (so a service
 * bound before any screen has shown finds it ready) and the libraries that need the Application.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Global.init(this);
        Utils.init(this);
        OkHttpUtils.initClient(new OkHttpClient());
        G4BUnifyCore.init(getApplicationContext());
        G4BUnifyCore.G4BPKI_init(getApplicationContext(), "testterminalId", "testterminalKey");
    }
}
