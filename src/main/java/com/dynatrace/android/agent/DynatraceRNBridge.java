/*
 * React Native module that holds the PrivateDTBridge instance passed to its constructor.
 */
package com.dynatrace.android.agent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The plugin's React Native module, registered as "DynatraceBridge"; it works with the private
 * bridge that it is given.
 */
public class DynatraceRNBridge extends ReactContextBaseJavaModule {

    /**
     * React Native registers the module under the string getName returns, so changing this changes
     * the name JavaScript looks it up by.
     */
    static final String NAME = "DynatraceBridge";

    final PrivateDTBridge privateBridge;

    public DynatraceRNBridge(ReactApplicationContext reactContext, PrivateDTBridge privateBridge) {
        super(reactContext);
        this.privateBridge = privateBridge;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
