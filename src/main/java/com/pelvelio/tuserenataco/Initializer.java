package com.pelvelio.tuserenataco;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import net.gotev.uploadservice.UploadService;

public class Initializer extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set at application start so the namespace is in place before any upload begins.
        UploadService.NAMESPACE = "com.pelvelio.tuserenataco"; //Configuro el namespace de la libreria de subidas
        //Inicio el servicio de la SDK de Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Runs after sdkInitialize because event logging depends on the initialised SDK.
        AppEventsLogger.activateApp(this);

    }
}
