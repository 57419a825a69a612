/*
 * Stand-in for JACOB's ActiveXComponent (JACOB bridges Java to COM on Windows only): a new
 * component is a new in-process object of the class registered for the ProgID.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;

import java.util.Map;
import java.util.function.Supplier;

import stubs.innerrep.InnerRepPlusSdk;

public class ActiveXComponent extends Dispatch {

    private static final Map<String, Supplier<Object>> REGISTERED = Map.of(
            "Sdk_Inner_Rep.InnerRepPlusSDK", InnerRepPlusSdk::new);

    public ActiveXComponent(String progId) {
        super(create(progId));
    }

    private static Object create(String progId) {
        Supplier<Object> factory = REGISTERED.get(progId);
        if (factory == null) {
            throw new IllegalArgumentException("ProgID not registered: " + progId);
        }
        return factory.get();
    }
}
