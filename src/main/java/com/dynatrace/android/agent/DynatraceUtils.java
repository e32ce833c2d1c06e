package com.dynatrace.android.agent;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.ArrayList;
import java.util.HashMap;

import text.TextFormatter;

/**
 * Recursively converts React Native ReadableMap and ReadableArray values into HashMap and
 * ArrayList trees. toHashMap walks the keys and toArrayList walks the indices. Each one switches
 * on the element type and calls the other for nested maps and arrays, so nested input converts
 * depth-first. Every number becomes a Double, and nulls are kept as entries. A type outside the
 * six handled ones throws IllegalArgumentException naming the index or key.
 */
class DynatraceUtils {

    /**
     * Converts React Native readable arrays and maps into plain Java collections.
     */

    private static ArrayList<Object> toArrayList(ReadableArray readableArray) {
        // Capacity is preset to the source size, and the loop adds exactly one entry per index.
        ArrayList<Object> arrayList = new ArrayList(readableArray.size());

        // Every case either assigns this or throws, so no value carries over from the previous
        // element.
        Object value = null;

        for(int i = 0; i < readableArray.size(); ++i) {
            switch(readableArray.getType(i)) {
                case Null:
                    value = null;
                    break;
                case Boolean:
                    value = readableArray.getBoolean(i);
                    break;
                case Number:
                    // Integers also come out as Double; for example, 3 becomes 3.0.
                    value = readableArray.getDouble(i);
                    break;
                case String:
                    value = readableArray.getString(i);
                    break;
                case Map:
                    value = toHashMap(readableArray.getMap(i));
                    break;
                case Array:
                    // Recursion depth follows the nesting depth of the input.
                    value = toArrayList(readableArray.getArray(i));
                    break;
                default:
                    throw new IllegalArgumentException(TextFormatter.concat("Could not convert object at index: ", i, "."));
            }

            // Null entries are added as well, so each index in the result matches the source
            // index.
            arrayList.add(value);
        }

        return arrayList;
    }

    public static HashMap<String, Object> toHashMap(ReadableMap readableMap) {
        HashMap<String, Object> hashMap = new HashMap();
        // Iteration order follows the iterator, but the resulting HashMap keeps no order.
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

        Object value = null;

        while(iterator.hasNextKey()) {
            String keyString = iterator.nextKey();

            switch(readableMap.getType(keyString)) {
                case Null:
                    value = null;
                    break;
                case Boolean:
                    value = readableMap.getBoolean(keyString);
                    break;
                case Number:
                    value = readableMap.getDouble(keyString);
                    break;
                case String:
                    value = readableMap.getString(keyString);
                    break;
                case Map:
                    value = toHashMap(readableMap.getMap(keyString));
                    break;
                case Array:
                    value = toArrayList(readableMap.getArray(keyString));
                    break;
                default:
                    throw new IllegalArgumentException(TextFormatter.concat("Could not convert object with key: ", keyString, "."));
            }

            // A null value still creates the key, so containsKey is true for it.
            hashMap.put(keyString, value);
        }

        return hashMap;
    }

}
