/*
 * Loads the rows of a DoAuslGru cursor into an in-memory vector of AuslGru records and answers
 * lookups against it. Lookups go by AuslGruBz, following AuslGruBzF links toward an archive
 * record, or by AuslGruNi, given directly or read from a DoLeser row. Every lookup scans the
 * vector with findAny, so if keys repeat, which record matches is not defined.
 */
package lib.data;

import java.util.Optional;
import java.util.Vector;

public final class AuslGruBuffer {

    public Vector<AuslGru> auslGruVector = new Vector<>();

    public class AuslGru {
        public int AuslGruNi;
        public String AuslGruBz;
        public int Klassenstu;
        public int sortierung;
        public String AuslGruBzF;
        public int StOrtNi;
        public Boolean AuslGruIstArchiv;
    }

    public AuslGruBuffer() {
        super();
    }

    public AuslGruBuffer(DoAuslGru doAuslGru) {
        this();
        AuslGru ag;
        // Reads until nextRow returns false; an empty cursor leaves the vector empty.
        while (doAuslGru.nextRow()) {
            ag = new AuslGru();
            auslGruVector.add(ag);
            ag.AuslGruNi = (doAuslGru.getInt("AuslGruNi"));
            ag.AuslGruBz = (doAuslGru.getText("AuslGruBz"));
            ag.Klassenstu = (doAuslGru.getInt("Klassenstu"));
            // The sortierung field is filled from the column "position", not from a column of the
            // same name.
            ag.sortierung = (doAuslGru.getInt("position"));
            ag.AuslGruBzF = (doAuslGru.getText("AuslGruBzF"));
            ag.StOrtNi = (doAuslGru.getInt("StOrtNi"));
            ag.AuslGruIstArchiv = doAuslGru.getBoolean("AuslGruIstArchiv");
        }
    }

    public AuslGru FindArchive( String auslGruBz ) {
        // Allows at most ten hops along AuslGruBzF links.
        return FindArchive(auslGruBz, 10);
    }

    // follows the successor groups up to the given depth until an archive group is found
    private AuslGru FindArchive( String auslGruBz, int depth ) {
        AuslGru aslGru;
        Optional<AuslGru> auslGruinVector = auslGruVector.stream().filter(aG -> aG.AuslGruBz.equals(auslGruBz)).findAny();
        aslGru = auslGruinVector.orElse(null);
        // A chain A to B to C, with only C archived, returns C at depth 8. A broken link returns
        // null, and reaching depth 0 returns the current record even if it is not archived.
        if (aslGru != null && depth >= 1) {
            if (aslGru.AuslGruIstArchiv) {
                return aslGru;
            }
            return FindArchive(aslGru.AuslGruBzF, depth - 1);
        }
        return aslGru;
    }

    public String getAuslGruBz( DoLeser leser ) {
        Optional<AuslGru> auslGruinVector = auslGruVector.stream()
                .filter(ag -> ag.AuslGruNi == leser.getInt(A.AUSLGRUNI)).findAny();
        AuslGru auslGru = auslGruinVector.orElse(null);
        // Gives an empty string rather than null when no record matches.
        return auslGru == null ? "" : auslGru.AuslGruBz;
    }

    public Boolean getAuslGruIsArchive( DoLeser leser ) {
        return getAuslGruIsArchive(leser.getInt(A.AUSLGRUNI));
    }

    public Boolean getAuslGruIsArchive( int auslGruNi ) {
        // An AuslGruNi of 0 counts as no group and skips the search.
        if (auslGruNi == 0) {
            return false;
        }
        Optional<AuslGru> auslGruinVector = auslGruVector.stream().filter(ag -> ag.AuslGruNi == auslGruNi)
                .findAny();
        AuslGru auslGru = auslGruinVector.orElse(null);
        return auslGru == null ? false : auslGru.AuslGruIstArchiv.booleanValue();
    }
}
