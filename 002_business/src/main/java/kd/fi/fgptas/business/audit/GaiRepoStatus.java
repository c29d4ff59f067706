/*
 * Maps the repository status letter codes "A" to "D" onto named states, and keyOf turns a stored
 * code back into its constant.
 */
package kd.fi.fgptas.business.audit;

import java.util.Arrays;
import java.util.Optional;

public enum GaiRepoStatus {
    NEW("A"),
    RUNNING("B"),
    SUCCESS("C"),
    FAIL("D");

    String key;

    GaiRepoStatus(String key) {
        this.key = key;
    }

    public static GaiRepoStatus keyOf(String key) {
        // An unknown or null code returns null. For example, keyOf("C") gives SUCCESS.
        Optional<GaiRepoStatus> exist = Arrays.stream(GaiRepoStatus.values()).filter(s -> s.key.equals(key)).findFirst();
        if (exist.isPresent()) {
            return exist.get();
        }
        return null;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    
}
