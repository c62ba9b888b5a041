/* Stand-in for the game SDK's red-envelope rules, which its server would send. */
package com.milefen.gaming.toolbox;

import java.util.HashMap;
import java.util.Map;

public class RedEnvelopeConfig {
    public Map<String, Integer> getAll() {
        Map<String, Integer> all = new HashMap<>();
        all.put("baseAmount", 10);
        all.put("withdrawalAmount", 100);
        return all;
    }
}
