package com.lanmelix;

import java.util.Map;

/**
 * Exports its content as a map.
 */
interface Exportable<K, V> {

    Map<K, V> toMap();
}
