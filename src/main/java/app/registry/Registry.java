/*
 * Exposes one static shared instance holding an insertion-ordered map.
 */
package app.registry;

import java.util.LinkedHashMap;

public final class Registry {
    public static final Registry instance = new Registry();
    /**
     * Raw type, so keys and values are unchecked Objects.
     */
    public final LinkedHashMap entries = new LinkedHashMap<>();
}
