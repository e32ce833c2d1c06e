/*
 * React Native module whose JavaScript-side name is NAME, returned by getName; the other bridge
 * module in this package receives an instance of it through its constructor.
 */
package com.dynatrace.android.agent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The plugin's internal React Native module, registered beside DynatraceRNBridge and shared with
 * it.
 */
public class PrivateDTBridge extends ReactContextBaseJavaModule {

    static final String NAME = "PrivateDTBridge";

    public PrivateDTBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
