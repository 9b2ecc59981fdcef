/*
 * Maps algorithm names, and one OID, to a canonical algorithm name regardless of case.
 * aliaseToName looks a name up and returns it unchanged when no alias exists. getAliases first
 * resolves a name to its canonical form and then collects every key that is, or maps to, that
 * form. Both read the static table, which is filled once at class load.
 */
package by.peltelin.crypto.conscrypt.x509;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AlgotithmAliase {
    /**
     * Lowercases String keys on put, get, containsKey and remove, so every stored key is lowercase
     * and entrySet returns them that way.
     */
    private static class CaseInsensitiveMap extends HashMap<String, String> {
        private static final long serialVersionUID = -806479905007635384l;
        
        @Override
        public boolean containsKey(Object key) {
            if (key instanceof String) {
                key = ((String)key).toLowerCase();
            }
            return super.containsKey(key);
        }
        
        @Override
        public String get(Object key) {
            if (key instanceof String) {
                key = ((String)key).toLowerCase();
            }
            return super.get(key);
        }
        
        @Override
        public String put(String key, String value) {
            if (key instanceof String) {
                key = key.toLowerCase();
            }
            return super.put(key, value);
        }
        
        @Override
        public String remove(Object key) {
            if (key instanceof String) {
                key = ((String)key).toLowerCase();
            }
            return super.remove(key);
        }
    }
    
    private final static CaseInsensitiveMap ALGORITHM_ALIASES = new CaseInsensitiveMap();
    
    static {
        ALGORITHM_ALIASES.put("md_gost94", "md_gost94");
        ALGORITHM_ALIASES.put("GOST3411-94", "md_gost94");
        ALGORITHM_ALIASES.put("GOST3411", "md_gost94");
        ALGORITHM_ALIASES.put("GOST-3411", "md_gost94");

        ALGORITHM_ALIASES.put("stb-belt-md", "stb-belt-md");
        ALGORITHM_ALIASES.put("Belt", "stb-belt-md");
        ALGORITHM_ALIASES.put("1.2.112.0.2.0.34.101.31.81", "stb-belt-md");

        ALGORITHM_ALIASES.put("Gost34311", "dstu34311");
    }
    
    public static String aliaseToName(String algName) {
        String origName = ALGORITHM_ALIASES.get(algName);
        // Unknown names, and null, come back as given, with their case unchanged.
        return origName != null ? origName : algName;
    }
    
    public static Set<String> getAliases(String algName) {
        if (algName == null) {
            return Collections.emptySet();
        }
        
        Set<String> aliases = new HashSet<String>();
        // Resolving first means any alias yields its whole group: "GOST3411" resolves to md_gost94
        // and returns md_gost94, gost3411-94, gost3411 and gost-3411.
        if (ALGORITHM_ALIASES.containsKey(algName)) {
            algName = ALGORITHM_ALIASES.get(algName);
        }
        
        for (Map.Entry<String, String> e : ALGORITHM_ALIASES.entrySet()) {
            // Keys are compared as stored, in lowercase; for "Gost34311" the canonical dstu34311
            // is not itself a key, so only gost34311 is returned.
            if (e.getKey().equals(algName) || e.getValue().equals(algName)) {
                aliases.add(e.getKey());
            }
        }
        
        return aliases;
    }
}
