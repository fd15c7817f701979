package com.belvadex.idazki.delegado.manager;

/**
 * A dotted version such as "3.6.2", compared number by number. A missing or non-numeric part
 * counts as 0, so "2.1.casads" is above "2.0" and "2.0" equals "2.0.0".
 */
public class VersionManager implements Comparable<VersionManager> {

    private final String[] parts;

    public VersionManager(String version) {
        this.parts = version == null ? new String[0] : version.trim().split("\\.");
    }

    private long part(int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Long.parseLong(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns exactly -1, 0 or 1, since callers test for those values.
     */
    @Override
    public int compareTo(VersionManager other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int result = Long.compare(part(i), other.part(i));
            if (result != 0) {
                return result < 0 ? -1 : 1;
            }
        }
        return 0;
    }

}
