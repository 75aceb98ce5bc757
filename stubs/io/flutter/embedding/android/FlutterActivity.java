// Stand-in for the Flutter embedding (io.flutter.embedding.android.FlutterActivity; not served):
// an Activity and lifecycle owner that makes its FlutterEngine in onCreate and hands it to
// configureFlutterEngine, as the embedding does. No Dart UI runs: a host delivers method calls
// through the engine's binary messenger.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends ComponentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }
}
