/*
 * Registers the plugin's native modules with React Native and tells the runtime how to find them.
 * createNativeModules builds one PrivateDTBridge and hands that same instance to the
 * DynatraceRNBridge it returns alongside it. getModule answers only "DynatraceBridge" and builds a
 * fresh private bridge for each lookup. The info provider describes that one module as a non-Turbo
 * module that is not eagerly initialised and exposes constants.
 */
package com.dynatrace.android.agent;

import androidx.annotation.Nullable;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entry point for the plugin's RN Native Modules.
 */

public class DynatraceReactPackage extends TurboReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // One instance is shared, so the public bridge and the returned private module are the
        // same object.
        PrivateDTBridge privateBridge = new PrivateDTBridge(reactContext);
        return Arrays.<NativeModule>asList(
                new DynatraceRNBridge(reactContext, privateBridge),
                privateBridge
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The package contributes no UI components.
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // Any other name yields null, and a null name throws NullPointerException. The private
        // bridge built on this path is not returned, so it is not registered as a module.
        if (name.equals("DynatraceBridge")) {
            return new DynatraceRNBridge(reactContext, new PrivateDTBridge(reactContext));
        }
        else {
            return null;
        }
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Built anew on each call. The provider returned below hands back this same map every time
        // it is asked.
        final Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
        moduleInfos.put(
                "DynatraceBridge",
                new ReactModuleInfo(
                        "DynatraceBridge",
                        "DynatraceBridge",
                        false,  // canOverrideExistingModule
                        false, // needsEagerInit
                        true, // hasConstants
                        false, // isCxxModule
                        false   // isTurboModule
                ));
        return new ReactModuleInfoProvider() {
            @Override
            public Map<String, ReactModuleInfo> getReactModuleInfos() {
                return moduleInfos;
            }
        };
    }
}
