/*
 * Holds one bibliographic record as public fields, mostly defaulting to empty strings so that
 * length checks need no null test. getQuality scores a record by which fields are filled, and
 * getBestOf uses that score to pick one record out of several candidates. areIsbnEqual compares
 * ISBNs in 10- and 13-digit form, using getDigits to strip everything but digits.
 */
package lib.common;

import java.util.Iterator;
import java.util.Vector;

import lib.data.DoMedArt;

public class CatalogData
{
 public String id = "";
 public String autor = "";
 public boolean verfasserWerk;
 public String titel = "";
 public String abwTitel1 = "";
 public String abwTitel2 = "";
 public String koerpers = "";
 public String einhSaTit = "";
 public String untTitel = "";
 public String bandangabe = "";
 public String nebenEintr = "";
 public String herausgeb = "";
 public String uebersetzt = "";
 public String verlag = "";
 public String verlagsort = "";
 public int erschJahr;
 public String reihe = "";
 public String systemId = "";
 public String signFort = "";
 public String signTeil3 = "";
 public String auflage = "";
 public String erschBem = "";
 public String erschWeise = "";
 public String heft = "";
 public String umfang = "";
 /**
  * The media type starts as the first short description of DoMedArt.
  */
 public String medArtKb = DoMedArt.StaticShortDescriptions[0];
 public String ISBN = "";
 public String illust = "";
 public String beilagen = "";
 public String fussnote = "";
 public String schlagwort = "";
 public String bestNr = "";
 public String annotation = "";
 public String zeitsTitel = "";
 public String erschVerl = "";
 public String ISSN = "";
 public String erschLand = "";
 public String sprache = "";
 public String fachnota = "";
 public String biblHinw = "";
 public int dokNr = 0;
 public String medienEtik = "";
 public String zugangsNr = "";
 public String imageLink = "";
 public String infoLink = "";
 public double preis;
 
 /**
  * Adds the separator " ; " only when a keyword is already present, so adding "a" and then "b"
  * gives "a ; b".
  */
 public void addCatchword(String catchword)
 {
  if (!schlagwort.equals(""))
  {
   schlagwort += " ; ";
  }
  schlagwort += catchword;
 }
   
 /**
 * Liefert eine Gütekennzahl, je nachdem welche Felder gefüllt sind.
 */    
 public int getQuality()
 {
  // ISBN and title add 100 each; author, SystemId, year, annotation and price add 10; secondary
  // entry, publisher and place add 1. Example: a record with only ISBN and title scores 200, and
  // one with every scored field filled scores 100+100+60+3 = 263.
  int important = 100;
  int normal = 10;
  int less_important = 1;
  int quality = 0;
  if (ISBN.length() > 0)
  {
   quality +=  important;
  }
  if (titel.length() > 0)
  {
   quality +=  important;
  }
  if (autor.length() > 0)
  {
   quality +=  normal;
  }
  if (systemId.length() > 0)
  {
   quality += normal;
  }
  if (erschJahr > 0)
  {
   quality += normal;
  }
  if (annotation.length() > 0)
  {
   quality += normal;
  }
  // The annotation is tested a second time, so a filled annotation adds 20 in total.
  if (annotation.length() > 0)
  {
   quality += normal;
  }
  if (preis > 0.0)
  {
   quality += normal;
  }
  if (nebenEintr.length() > 0)
  {
   quality += less_important;
  }
  if (verlag.length() > 0)
  {
   quality += less_important;
  }
  if (verlagsort.length() > 0)
  {
   quality += less_important;
  }
  return quality;
 }
 
 /**
 * Es wird dasjenige CatalogData-Objekt herausgesucht,
 * für das getQuality den höchsten Wert zurückgibt.
 */    
 public static CatalogData getBestOf(Vector<CatalogData> catalogDatas)
 {
  // The vector must not be empty, since bestIndex would then stay -1 and get(-1) throws. Starting
  // bestQual at -1 lets even a score of 0 win, and the strict comparison keeps the first of
  // several equally scored records.
  int bestIndex = -1;
  int bestQual = -1;
  int index = -1;
  Iterator<CatalogData> iterator = catalogDatas.iterator();
  CatalogData catalogData;
  while (iterator.hasNext())
  {
   index++;
   catalogData = iterator.next();
   int qual = catalogData.getQuality();
   if (qual > bestQual)
   {
    bestQual = qual;
    bestIndex = index;
   }
  }
  return catalogDatas.get(bestIndex);
 }
 
/**
* Testet, ob die übergebenen ISBNs gleich sind.
* Beginnt eine ISBN mit 978 oder 979, wird dieses Präfix entfernt.
* Verglichen werden nur die ersten neun Ziffern, da die Prüfziffer je nach
* 10- oder 13-stelliger ISBN anders berechnet wird.
*/ 
 public static synchronized boolean areIsbnEqual(String isbn1, String isbn2)
 {
  // Example: "978-3-16-148410-0" becomes 9783161484100, loses 978 and is cut to 316148410;
  // "3-16-148410-X" becomes 316148410 as well, so the two are equal.
  isbn1 = getDigits(isbn1);
  isbn2 = getDigits(isbn2);
  if (isbn1.startsWith("978") || isbn1.startsWith("979"))
  {
   isbn1 = isbn1.substring(3);
  }
  if (isbn2.startsWith("978") || isbn2.startsWith("979"))
  {
   isbn2 = isbn2.substring(3);
  }  
  // Shorter values are compared as they are, so a short digit string only equals another one of
  // the same content.
  if (isbn1.length() > 9)
  {
   isbn1 = isbn1.substring(0,9);
  }  
  if (isbn2.length() > 9)
  {
   isbn2 = isbn2.substring(0,9);
  }  
  return isbn1.equals(isbn2);
 }
 
 protected static String getDigits(String isbn)
 {
  // Keeps only characters that Character.isDigit accepts, which drops hyphens, spaces and a check
  // character X.
  char[] chars = isbn.toCharArray();
  StringBuilder digits = new StringBuilder();
  for (int i = 0; i < chars.length; i++)
  {
   if (Character.isDigit(chars[i]))
   {
    digits.append(chars[i]);
   }
  }
  return digits.toString();
 }
}
