/*
 * Maps release names to an index and to the version-number and schema-name parts that belong to
 * them. The constant arrays are parallel, so entry i of each describes the same release. Each
 * lookup scans one array and falls back to the first entry, the release "2000", when nothing
 * matches.
 */
package sn.hilfsklassen;

/**
 * Klasse, die die Zuordnung von Nachrichtenanforderung (Systeminfo) zu Release vornimmt
 *
 *
 */

public class SN_Release {
    public static final String[] VERSION = {"2000", "2003", "2013"};
    public static final int[] VERSIONINDEX = {0, 1, 2};
    public static final String[] VERSIONSNUMMERVORSATZ = {"002", "003", "004"};
    /**
     * Two releases share "003" here, so this array cannot identify a release; getReleaseVorsatz
     * looks up the distinct values in VERSIONSNUMMERVORSATZ.
     */
    public static final String[] VERSIONSNUMMERNACHSATZ = {"002", "003", "003"};
    public static final String[] SCHEMANAMENSZUSATZ = {"2000", "2003", "2013"};

    /**
     * null or an unknown name gives index 0, e.g. "2003" gives 1 and "1999" gives 0.
     */
    public static final int getReleaseIndex(String release) {
        int i = 0;
        if (release == null) {
            return VERSIONINDEX[i];
        }
        for (String version : VERSION) {
            if (release.equals(version)) {
                return VERSIONINDEX[i];
            }
            i++;
        }
        return VERSIONINDEX[0];
    }

    /**
     * Compares with the values in VERSIONINDEX, which equal their positions, so index 2 gives
     * "2013" and an index out of range gives "2000".
     */
    public static final String getRelease(int index) {
        int i = 0;
        for (int wert : VERSIONINDEX) {
            if (index == wert) {
                return VERSION[i];
            }
            i++;
        }
        return VERSION[0];
    }

    /**
     * release must not be null, because equals is called on it without a check; e.g. "2013" gives
     * "003".
     */
    public static final String getVersionsNummerNachsatz(String release) {
        int i = 0;
        for (String version : VERSION) {
            if (release.equals(version)) {
                return VERSIONSNUMMERNACHSATZ[i];
            }
            i++;
        }
        return VERSIONSNUMMERNACHSATZ[0];
    }

    /**
     * Like getVersionsNummerNachsatz, this needs a non-null release and gives the first entry for
     * an unknown one.
     */
    public static final String getSchemaNamensZusatz(String release) {
        int i = 0;
        for (String version : VERSION) {
            if (release.equals(version)) {
                return SCHEMANAMENSZUSATZ[i];
            }
            i++;
        }
        return SCHEMANAMENSZUSATZ[0];
    }

    /**
     * Returns the argument itself when it is a known release, and "2000" for null or any unknown
     * name.
     */
    public static final String pruefeRelease(String release) {
        int i = 0;
        if (release == null) {
            return VERSION[i];
        }
        for (String version : VERSION) {
            if (release.equals(version)) {
                return release;
            }
            i++;
        }
        return VERSION[0];
    }

    /**
     * Maps a prefix number back to its release, e.g. "004" gives "2013"; null or an unknown value
     * gives "2000".
     */
    public static final String getReleaseVorsatz(String version) {
        int i = 0;
        if (version == null) {
            return VERSION[i];
        }
        for (String vorsatz : VERSIONSNUMMERVORSATZ) {
            if (version.equals(vorsatz)) {
                return VERSION[i];
            }
            i++;
        }
        return VERSION[0];
    }
}
