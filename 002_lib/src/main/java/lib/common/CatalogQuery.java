/*
 * Searches the catalog through the DoKata data object in dos[0] and turns the matching rows into
 * ranked hits. The main search selects titles by a where condition built from the search term. It
 * can add titles reached through cleartext systematic or class mark descriptions. It scores each
 * title by where the term occurs, sorts the hits and keeps the first listLimit of them in
 * bestHits. The hits vector is working state: getHit looks titles up in it, fillHit fills new
 * entries from the current doKataList row, and it is emptied once the results are copied out.
 * Callers then read bestHits by index or row pointer until clear drops them.
 */
package lib.common;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.AliveConfirmer;
import de.lorvatra.middle.WeightedQuery;
import de.lorvatra.util.StringFunctions;

import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import lib.data.A;
import lib.data.DoKata;
import lib.data.DoKlarSyst;
import lib.data.DoMedArt;
import lib.data.DoSchlagwKet;
import lib.data.DoSystem;
import lib.data.KataWhereCondition;
import lib.data.KataWhereConditionForPreparedStatements;

public class CatalogQuery extends WeightedQuery
{
  private DataObjectConstructionDetails docd;
  private WhereCondition additionalWhereCondition;
  private DoKata doKataList;
  private DoSystem doSystem;
  private DoKlarSyst doKlarSyst;
  private DoSchlagwKet doSchlagwKet;
  
  /**
   * Result entry: extends the base hit with the media value (later turned into an icon file name)
   * and the ISBN of one title.
   */
  public class Hit extends WeightedQuery.Hit
  {
    /**
     * media
     */
    public String ma;
    /**
     * isbn
     */
    public String isbn;
    public Hit()
    {
      // As an inner class, the hit hands its enclosing query to the base hit constructor.
      super(CatalogQuery.this);
    }
  };
  /**
   * Collects hits during one search; getHit keeps each title identifier in it at most once.
   */
  private Vector<Hit> hits = new Vector<Hit>();
  
  /**
   * Sorted, limited results of the last search; null before any search and after clear.
   */
  private Hit[] bestHits;
  /**
   * Returned by getHitAt for an index outside bestHits, so that caller gets an empty hit rather
   * than an exception.
   */
  private Hit emptyHit = new Hit();
  
  public CatalogQuery(DoKata doKata, DataObjectConstructionDetails docd, WeightedQuery.RowInfoProvider rowInfoProv, AliveConfirmer aliveConfirmer)
  {
    // The search methods cast dos[0] to DoKata, so the catalog object must be the first array
    // element.
    this(new DataObject[] { doKata }, docd, rowInfoProv, aliveConfirmer);
  }

  public CatalogQuery(DataObject[] dos, DataObjectConstructionDetails docd, WeightedQuery.RowInfoProvider rowInfoProv, AliveConfirmer aliveConfirmer)
  {
    super(dos, rowInfoProv, aliveConfirmer);

    this.docd = docd;

    Logger.getInstance().debug(getClass(), "constructing CatalogQuery object");
  }

  public int search(int collectLimit, String searchTerm, KataWhereCondition wc, int listLimit)
  {
    // Shortcut for a global search whose hits are sorted by relevance.
    return search(collectLimit, searchTerm, true, wc, listLimit, true);
  }

  public int search(int collectLimit, String searchTerm, boolean globalSearch, KataWhereCondition wc, int listLimit, boolean sortRelevance)
  {
    this.sortRelevance = sortRelevance;

    int bestSize = 0;
    
    Logger.getInstance().debug(getClass(), "start collecting");
    doKataList = (DoKata) dos[0];
    hits.clear();
    
    if (globalSearch)
    {
      // A quoted term such as "\"red apple\"" is searched as one phrase, but only when version 6.1
      // functions are offered; otherwise, and for an empty pair of quotes, the term is split into
      // words.
      if (! Global.areVersion61FunctionsToOffer() || !searchTerm.startsWith("\"") || !searchTerm.endsWith("\"") || searchTerm.equals("\"\""))
      {
        // Quotes are delimiters, so "\"\"" yields no tokens; each word gets its own bracketed
        // global condition appended to wc.
        StringTokenizer tok = new StringTokenizer(searchTerm, " .:;,!?+#'\"(§$%&/=\\)<>|");
        while (tok.hasMoreElements())
        {
          wc.openBracket();
          wc.append(doKataList.getGlobalWhereConditionPure((String) tok.nextToken()));
          wc.closeBracket();
        }
      }
      else
      {
        Logger.getInstance().debug(getClass(), "searching for combination of words: " + searchTerm);
        // Strips the surrounding quotes before building the phrase condition.
        wc.append(doKataList.getGlobalWhereConditionPure(searchTerm.substring(1, searchTerm.length() - 1)));
      }

    }
    
    // Without search content the title select is skipped, but the systematic or class mark search
    // below may still add hits.
    if (wc.hasSearchContent())
    {
      Logger.getInstance().debug(getClass(), "begin catalog query with where condition = " + wc.toString());
      doKataList.select("*", wc);
      Logger.getInstance().debug(getClass(), "select finished");
  
      // Stops on interruption, when collectLimit distinct titles are held, or when rows run out.
      while (isToRun() && hits.size() < collectLimit && doKataList.nextRow())
      {
        // A title already collected is found again, so its relevance keeps accumulating instead of
        // a second hit being created.
        Hit hit = (CatalogQuery.Hit) getHit(doKataList.getIdentifier());
        if (hit == null)
        {
          hit = new Hit();
          hits.add(hit);
          fillHit(hit);
        }
        
        // Each call adds relevance by field weight; a catchword match counts most and an
        // annotation match least.
        if (searchTerm != null && searchTerm.length() > 0)
        {
          increaseRelevance(hit, 1, searchTerm);
          increaseRelevanceOfCatchword(hit, 25, searchTerm);
          increaseRelevance(hit, "InterKreis", 23, searchTerm);
          // Author and title sort fields are compared with the normalised search value from
          // StringFunctions.getSearchValue.
          increaseRelevanceBySearchValue(hit, "AutorSF", 20, StringFunctions.getSearchValue(searchTerm));
          increaseRelevance(hit, "NebenEintr", 10, searchTerm);
          increaseRelevance(hit, "Herausgeb", 10, searchTerm);
          increaseRelevanceBySearchValue(hit, "TitelSF", 20, StringFunctions.getSearchValue(searchTerm));
          increaseRelevance(hit, "UntTitel", 15, searchTerm);
          increaseRelevance(hit, "Bandangabe", 10, searchTerm);
          increaseRelevance(hit, "Annotation", 5, searchTerm);
        }
      }
      
      doKataList.closeQuery();
      if (isToRun())
        Logger.getInstance().debug(getClass(), hits.size() + " hits collected, yet");
      else
        Logger.getInstance().debug(getClass(), "query interrupted");
    }

    // Additional sources are searched only if the run is still active, the term is not empty and
    // collectLimit is not reached.
    if (isToRun() && searchTerm.length() > 0 && hits.size() < collectLimit)
    {      
      // erstelle zusätzlich eine Liste nach Klarsyst
      if ("K".equals(Parameter.getInstance().getValue(Parameter.SYSTEMID_CONCEPT)))
      {
        // Runs when parameter SYSTEMID_CONCEPT is "K": each cleartext systematic entry whose
        // description contains the term selects the titles filed under its identifier.
        Logger.getInstance().debug(getClass(), "cleartext systematic search for " + searchTerm);

        // Created on first use and reused by later searches on this query.
        if (doKlarSyst == null)
          register(doKlarSyst = new DoKlarSyst(docd));
        
        WhereCondition wcKlarSyst = new WhereCondition(doKlarSyst);
        // '%' + searchTerm + '%' builds a string such as "%red%", a substring match on the
        // description.
        wcKlarSyst.append("KlarSystBz", '%' + searchTerm + '%');
        
        doKlarSyst.select("*", wcKlarSyst);
        while (isToRun() && hits.size() < collectLimit && doKlarSyst.nextRow())
        {
          KataWhereCondition kwc = new KataWhereCondition(doKataList, true);
          kwc.consider(doKlarSyst.getIdentifyValueInt(), true);
          doKataList.select("*", kwc);
          while (isToRun() && hits.size() < collectLimit && doKataList.nextRow())
          {
            Hit hit = (CatalogQuery.Hit) getHit(doKataList.getIdentifier());
            if (hit == null)
            {
              hit = new Hit();
              hits.add(hit);
              fillHit(hit);
            }
            // Each matching systematic entry adds 10, so a title reached through two entries gains
            // 20.
            hit.relevance += 10;
          }
          doKataList.closeQuery();
        }

        doKlarSyst.closeQuery();
      }
      else         
        // erstelle eine Liste nach Klassifikation, nur bei globaler Suche
        if (globalSearch)
        {
          if (doSystem == null)
            register(doSystem = new DoSystem(docd));
          // The locks on doSystem and doKataList are held while their cursors are open, so code
          // locking the same objects cannot run its own selects on them in between.
          synchronized (doSystem)
          {
            WhereCondition wcSystem = new WhereCondition(doSystem);
            wcSystem.append("SystemBz", '%' + searchTerm + '%');

            Logger.getInstance().debug(getClass(), "begin class mark query with where condition = " + wcSystem.toString());
            doSystem.select("*", wcSystem);
            while (isToRun() && hits.size() < collectLimit && doSystem.nextRow())
            {
              synchronized (doKataList)
              {
                KataWhereConditionForPreparedStatements kwc = new KataWhereConditionForPreparedStatements(doKataList, true);
                // The class mark is used as a prefix: "3.2" + '%' also matches titles filed under
                // "3.21".
                kwc.append("SystemId", doSystem.getText("SystemId") + '%');

                doKataList.select("*", kwc);
                while (isToRun() && hits.size() < collectLimit && doKataList.nextRow())
                {
                  Hit hit = (CatalogQuery.Hit) getHit(doKataList.getIdentifier());
                  if (hit == null)
                  {
                    hit = new Hit();
                    hits.add(hit);
                    fillHit(hit);
                  }
                  hit.relevance += 10;
                }
                doKataList.closeQuery();
              }
            }
            // Prepared statements are closed once, after all class marks have been processed.
            doKataList.closePreparedStatementsForWhereCondition();
            doSystem.closeQuery();
          }
          Logger.getInstance().debug(getClass(), "select finished");
        }
    }
    
    // sortieren
    if (isToRun())
    {
      Logger.getInstance().debug(getClass(), "begin sort of " + hits.size() + " hits for " + searchTerm + " with " + hits.size() + " collected items");
      // Sorted by the ordering the base hit defines, using the sortRelevance flag set at the
      // start.
      Collections.sort(hits);
      Logger.getInstance().debug(getClass(), "sort finished");
      bestSize = hits.size();
      // For example, 130 collected hits with listLimit 50 give bestSize 50.
      if (bestSize > listLimit)
        bestSize = listLimit;
    }

    Logger.getInstance().debug(getClass(), "creating bestHits, size = " + hits.size());

    // If the run was interrupted, bestSize stays 0 and bestHits is empty even when hits were
    // collected.
    bestHits = new Hit[bestSize];
    for (int i = 0; i < bestSize; i++)
      bestHits[i] = hits.elementAt(i);
    
    // Results now live only in bestHits; the vector is emptied for the next search.
    hits.clear();
    Logger.getInstance().debug(getClass(), "end of search, bestSize = " + bestSize);
    
    return bestSize;
  }

  /**
   * Variant without scoring or sorting: bestHits receives all collected titles in select order, up
   * to collectLimit.
   */
  public void search(int collectLimit, WhereCondition wc)
  {
    doKataList = (DoKata) dos[0];
    Logger.getInstance().debug(getClass(), "begin query with where condition = " + wc.toString());
    synchronized (doKataList)
    {
      doKataList.select("*", wc);
      Logger.getInstance().debug(getClass(), "select finished");

      while (isToRun() && hits.size() < collectLimit && doKataList.nextRow())
      {
        Hit hit = (CatalogQuery.Hit) getHit(doKataList.getIdentifier());
        if (hit == null)
        {
          hit = new Hit();
          hits.add(hit);
          fillHit(hit);
        }
      }
      doKataList.closeQuery();
    }

    Logger.getInstance().debug(getClass(), "creating bestHits, size = " + hits.size());
    bestHits = new Hit[hits.size()];
    for (int i = 0; i < hits.size(); i++)
      bestHits[i] = hits.elementAt(i);

    hits.clear();
    Logger.getInstance().debug(getClass(), "end of search");
  }

  /**
   * Linear scan by identifier, so collecting n titles costs on the order of n² comparisons.
   */
  protected Hit getHit(Identifier id)
  {
    Iterator iterator = hits.iterator();
    while (iterator.hasNext())
    {
      Hit hit = (Hit) iterator.next();
      if (hit.id.equals(id))
        return hit;
    }
    return null;
  }

  /**
   * Reads the row doKataList is positioned on, so it must run inside a nextRow loop; the first and
   * third static media short descriptions and "DVD" become icon file names, other values stay as
   * they are.
   */
  protected void fillHit(Hit hit)
  {
    super.fillHit(hit);

    hit.id = doKataList.getIdentifier();
    hit.ma = doKataList.getMedartKb();
    hit.isbn = doKataList.getText(A.ISBN);
    hit.sortAlph = doKataList.getText("SortFolge");
    // replace the media short description by the matching icon file name
    if (DoMedArt.StaticShortDescriptions[0].equals(hit.ma))
      hit.ma = "book.png";
    else if (DoMedArt.StaticShortDescriptions[2].equals(hit.ma))
      hit.ma = "cd.png";
    else if ("DVD".equals(hit.ma))
      hit.ma = "dvd.png";

  }
  
  /**
   * Normalises the value passed in again before the column comparison; a null value adds nothing.
   */
  private void increaseRelevanceBySearchValue(Hit hit, String columnName, int weight, String searchValue)
  {
    if (searchValue == null)
      return;
    increaseRelevance(hit, columnName, weight, StringFunctions.getSearchValue(searchValue));
  }

  /**
   * Scores the SchlagwSF column in two passes. Entries split at ';' or newline count 20×weight for
   * an exact case-insensitive match and 10×weight minus the extra characters for containment. With
   * weight 25, "garden" in "gardening" gives 250 − 9 + 6 = 247.
   */
  private void increaseRelevanceOfCatchword(Hit hit, int weight, String catchword)
  {
    if (catchword == null || catchword.length() == 0)
      return;

    String columnValue = doKataList.getText("SchlagwSF");
    if (columnValue.length() == 0)
      return;

    String searchValue = StringFunctions.getSearchValue(catchword);

    int enhancement = 0;
    StringTokenizer tokSV = new StringTokenizer(searchValue, ";\n");
    while (tokSV.hasMoreTokens())
    {
      String searchWord = (String) tokSV.nextToken();
      StringTokenizer tok = new StringTokenizer(columnValue, ";\n");
      while (tok.hasMoreTokens())
      {
        String token = tok.nextToken().trim();
        if (searchWord.equalsIgnoreCase(token))
          enhancement += (10 * weight) * 2;
        else if (token.indexOf(searchWord) != -1)
          enhancement += (5 * weight) * 2 - token.length() + searchWord.length();
      }
    }
    
    // Only if no entry matched are single words compared: 4×weight exact, 2×weight minus extra
    // characters when contained.
    if (enhancement == 0)
    {
      tokSV = new StringTokenizer(searchValue, " ");
      while (tokSV.hasMoreTokens())
      {
        String searchWord = (String) tokSV.nextToken();
        StringTokenizer tok = new StringTokenizer(columnValue, " .:;,!?+#'\"(§$%&/=\\)<>|");
        while (tok.hasMoreTokens())
        {
          String token = tok.nextToken();
          if (searchWord.equalsIgnoreCase(token))
            enhancement += (2 * weight) * 2;
          else if (token.indexOf(searchWord) != -1)
            enhancement += weight * 2 - token.length() + searchWord.length();
        }
      }
    }

    hit.relevance += enhancement;
  }

  public Hit[] getBestHits()
  {
    // Returns the array itself, or null before a search or after clear.
    return bestHits;
  }

  public void clear()
  {
    Logger.getInstance().debug(getClass(), "clearing bestHits");
    bestHits = null;
    
    // Resets the base row pointer that getCurrentHit reads.
    resetRowPointer();
  }

  public int size()
  {
    return (bestHits == null) ? 0 : bestHits.length;
  }

  public Hit getCurrentHit()
  {
    // The row pointer is not range-checked here, unlike in getHitAt.
    return bestHits[getRowPointer()];
  }

  public Hit getHitAt(int index)
  {
    // Guards against an index taken from an earlier, larger result that a newer search has
    // replaced.
    if (index < 0 || index  >= bestHits.length)
    {
      Logger.getInstance().debug(getClass(), "requested hit at index " + index + " not available - concurrent access by old request when new request is already initiated?");
      return emptyHit;
    }
    return bestHits[index];
  }
}
