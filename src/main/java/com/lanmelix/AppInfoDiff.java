/*
 * Holds one application change as a package name and a change text, and asMap copies both into a
 * fresh map under the keys "package" and "change".
 */
package com.lanmelix;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One change of an installed application.
 */
final class AppInfoDiff implements Serializable {

    private final String packageName;
    private final String change;

    AppInfoDiff(String packageName, String change) {
        this.packageName = packageName;
        this.change = change;
    }

    Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("package", packageName);
        map.put("change", change);
        return map;
    }
}
