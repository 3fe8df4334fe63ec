// Plain stand-in for Firebase Cloud Messaging, which needs Google's servers: the service that
// would receive pushes; none arrive here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
