/*
 * Extends DoKauf to read purchases joined with reader, catalogue and reader-group data, opening
 * queries over Kauf left-joined with Leser, Katalog and AuslGrupp. Filters are optional, and one
 * variant keeps only purchases with no Rechnung row for the same reader and catalogue. While
 * stepping through rows, isNewGroup and isNewReader detect breaks by remembering the last value
 * seen, so they must be called once per row, in row order, after a query is opened.
 */
package lib.data;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;

import java.sql.Connection;

public class DoKaufFolge extends DoKauf {

  /**
   * -2 is a starting value so the first row normally counts as new.
   */
  private int previousReader = -2;
  private int previousGroup = -2;  
  
  public DoKaufFolge(Connection conn) {
    super(conn);
  }

  @Override
  public String getTableName() {
    return "Kauf, Leser, Katalog";
  }

  public void selectNoInvoiceYet() {
    // -1 and null switch every optional filter off, leaving only the no-invoice condition.
    selectNoInvoiceYet(-1, null, -1, -1);
  }

  public void select(int auslGruNi, String kursKb, int jahrgang, int leserGruNi) {
    extend(new WhereCondition(this), auslGruNi, kursKb, jahrgang, leserGruNi);
  }

  public void selectNoInvoiceYet(int auslGruNi, String kursKb, int jahrgang, int leserGruNi) {
    WhereCondition wc = new WhereCondition(this);
    wc.append("Kauf.KatalogNi not in "
            + "(select KatalogNi from Rechnung where Rechnung.LeserNi = Kauf.LeserNi)");
    extend(wc, auslGruNi, kursKb, jahrgang, leserGruNi);
  }

  private void extend(WhereCondition wc, int auslGruNi, String kursKb, int jahrgang, int leserGruNi) {
    // Each filter applies only when positive or non-empty; -1 or 0 means no restriction.
    if (auslGruNi > 0) {
      wc.append("Leser.AuslGruNi = " + auslGruNi);
    }
    if (kursKb != null && kursKb.length() > 0) {
      // Single quotes in kursKb are doubled so the value stays inside the SQL string literal.
      wc.append("Leser.LeserNi in (select LeserNi from LeserKurse where KursKb = '" 
              + kursKb.replace("'", "''") + "')");
    }
    if (jahrgang > 0) {
      wc.append("Leser.Jahrgang = " + jahrgang);
    }
    String sort = " order by AuslGrupp.AuslGruBz, Leser.Nachname, Leser.Vorname, Leser.LeserNi";
    // With a course filter, rows sort by reader name then Mahndatum instead of by group name
    // first.
    if (kursKb != null && kursKb.length() > 0) {
      sort = " order by Leser.Nachname, Leser.Vorname, Leser.LeserNi, Kauf.Mahndatum";
    }
    if (leserGruNi > 0) {
      wc.append("Leser.LeserGruNi = " + leserGruNi);
    }
    String select = getSelectString();
    // A where clause is added only when some condition was appended; example auslGruNi 3 and the
    // rest off gives "where Leser.AuslGruNi = 3" with the group-name sort.
    if (wc.toString().length() > 0) {
      select += " where " + wc;
    }
    openQuery(select + sort);
  }

  public void selectAll() {
    openQuery(getSelectString() + " order by Katalog.SortFolge, Leser.Nachname, Leser.Vorname");
  }

  private String getSelectString() {
    return "select * " + "from ((Kauf left join Leser on Kauf.LeserNi = Leser.LeserNi) "
            + "left join Katalog on Kauf.KatalogNi = Katalog.KatalogNi) "
            + "left join AuslGrupp on AuslGrupp.AuslGruNi = Leser.AuslGruNi";
  }

  public boolean isNewGroup() {
    int current = getInt("AuslGruNi");
    // Each call stores the current value, so a second call on the same row returns false.
    boolean result = current != previousGroup;
    previousGroup = current;
    return result;
  }

  public boolean isNewReader() {
    int current = getInt("LeserNi");
    boolean result = current != previousReader;
    previousReader = current;
    return result;
  }

  public void selectForLeser(Identifier li) {
    openQuery(getSelectString() + " where Leser.LeserNi = " + li.getIntIdentifier() + " order by Katalog.SortFolge");
  }
  
}
