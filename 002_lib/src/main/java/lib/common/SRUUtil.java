/*
 * Turns one parsed MARC21 record into a CatalogData by walking every subfield of every data field
 * and choosing a branch by field tag and subfield code, with extra branches for records whose tags
 * are plain element names such as title or publisher. Text values pass through the convert
 * helpers, which strip catalog punctuation, brackets and three numeric entities. The static
 * importSign is reloaded from Parameter at the start of each parse and read again by fits, so
 * parsing is synchronized on the class. Fields are applied in record order, so a later subfield
 * overwrites an earlier one unless its branch appends with " ; ".
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.util.StringTokenizer;

import lib.data.DoMedArt;

public class SRUUtil {

  /**
   * Classification preference read from the IMPORT_SIGN parameter; its value decides which 082 or
   * 084 value may set systemId.
   */
  static private String importSign;

  public static synchronized CatalogData parseMARC21(
      XMLMARC21CatalogDataSource.Record record) {
    importSign = Parameter.getInstance().getValue(Parameter.IMPORT_SIGN);
    CatalogData cataData = new CatalogData();
    // Holds the last 245 n value so that a following 245 p in the same record can be joined to it.
    String bandZaeh = "";
    for (XMLMARC21CatalogDataSource.Record.DataField dataField : record.dataFields) {
      for (XMLMARC21CatalogDataSource.Record.DataField.SubField subField : dataField.subFields) {

        if (dataField.tag.equals("???")) {
          cataData.bestNr = subField.content;
        } else if (is(dataField, subField, "20", "a")) {
          try {
            cataData.ISBN = subField.content;
          } catch (Exception e) {
          }
        } else if (is(dataField, subField, "020", "9")) {
          try {
            cataData.ISBN = subField.content;
          } catch (Exception e) {
          }
        } else if ("".equals(cataData.ISBN) && is(dataField, subField, "020", "a")) {
          try {
            cataData.ISBN = subField.content;
            int pos = cataData.ISBN.indexOf(" ");
            if (pos > 0) {
              cataData.ISBN = cataData.ISBN.substring(0, pos);
            }
          } catch (Exception e) {
          }
        } else if (is(dataField, subField, "020", "c")) {
          // With "EUR 12.90 (geb.)" pos moves past "EUR " and pos2 stops at the next space, giving
          // 12.9; with "EUR 12,90" no space follows, so the comma ends the extract and the price
          // becomes 12.0. Without "EUR " the whole content is parsed, and text that does not parse
          // leaves preis unchanged.
          int pos = subField.content.indexOf("EUR ");
          if (pos != -1) {
            pos += 4;
            int pos2 = subField.content.indexOf(" ", pos);
            if (pos2 == -1 || pos2 == pos) {
              pos2 = subField.content.indexOf(",", pos);
            }
            String extract;
            if (pos2 != -1) {
              extract = subField.content.substring(pos, pos2);
            }
            else {
              extract = subField.content.substring(pos);
            }
            try {
              cataData.preis = Double.parseDouble(extract.trim());
            } catch (Exception e) {
            }
          }
          else {
            if (!"".equals(subField.content)) {
              try {
                cataData.preis = Double.parseDouble(subField.content);
              } catch (Exception e) {
              }
            }
          }
        } else if (dataField.tag.equals("082")) { // DDC
          // Only the part before the first slash is kept, e.g. "943.08/0904" becomes "943.08"; it
          // is stored only when importSign is "D" or empty.
          String systemId = subField.content;
          int slashPos = systemId.indexOf('/');
          if (slashPos > 0) {
            systemId = systemId.substring(0, slashPos);
          }
          if ("D".equals(importSign) || "".equals(importSign)) {
            cataData.systemId = convert(systemId);
          }
        } else if (is(dataField, subField, "084", "a")) { // other classifications (ASB, SfB, RVK, DDC)
          String systemId = subField.content;
          // A plain 084 a only fills a still empty systemId, cut at the first ';', and only when
          // no import sign is configured.
          if (cataData.systemId.length() == 0) {
            int pos = systemId.indexOf(';');
            if (pos > 0) {
              systemId = systemId.substring(0, pos);
            }
            if ("".equals(importSign)) {
              cataData.systemId = convert(systemId);
            }
          }
          // When subfield 2 names the scheme that matches the configured import sign, the first
          // subfield's content replaces any earlier systemId.
          if (fits(dataField, "asb", "A") ||
              fits(dataField, "sfb", "S") ||
              fits(dataField, "rvk", "R") ||
              fits(dataField, "ddc", "D")) {
            cataData.systemId = convert(dataField.subFields.get(0).content);
          }
        } else if (is(dataField, subField, "100", "a")) {
          cataData.autor = convert(subField.content);
          cataData.verfasserWerk = true;
        } else if (is(dataField, subField, "245", "a")) {
          cataData.titel = convert(subField.content);
          Logger.getInstance().debug(SRUUtil.class, "Titel =  " + cataData.titel);
        } else if (is(dataField, subField, "245", "b")) {
          cataData.untTitel = convert(subField.content);
        } else if (is(dataField, subField, "245", "c")) {
          // Only statements starting with "Hrsg. " yield an editor, stored without that
          // six-character prefix.
          String content = convert(subField.content);
          if (content.startsWith("Hrsg. ")) {
            cataData.herausgeb = content.substring(6);
          }
        } else if (is(dataField, subField, "245", "h")) {
          String content = convert(subField.content);
          if ("Bildtontraeger".equals(content)) {
            cataData.medArtKb = DoMedArt.StaticShortDescriptions[12];
          }
        } else if (is(dataField, subField, "245", "n")) {
          // Volume numbers keep brackets and dots; several 245 n values are joined by a single
          // space.
          bandZaeh = convertLeaveBracketAndDot(subField.content);
          if (!"".equals(cataData.bandangabe)) {
            cataData.bandangabe += " ";
          }
          cataData.bandangabe += bandZaeh;
        } else if (is(dataField, subField, "245", "p")) {
          String band = convert(subField.content);
          // Replaces bandangabe with number and part title, e.g. n "Bd. 2" and p "Die Rückkehr."
          // give "Bd. 2: Die Rückkehr".
          if ((bandZaeh + band).trim().length() > 0) {
            cataData.bandangabe = bandZaeh + ": " + convert(band).trim();
          }
        } else if (is(dataField, subField, "246", "a")) {
          cataData.abwTitel1 = convert(subField.content);
        } else if (is(dataField, subField, "247", "a")) {
          cataData.abwTitel2 = convert(subField.content);
        } else if (is(dataField, subField, "248", "a")) {
          cataData.bandangabe = convert(subField.content);
        } else if (is(dataField, subField, "250", "a")) {
          cataData.auflage = convertLeaveBracketAndDot(subField.content);
        } else if (is(dataField, subField, "260", "a")) {
          cataData.verlagsort = convertLeaveBracketAndDot(subField.content);
        } else if (is(dataField, subField, "260", "b")) {
          cataData.verlag = convert(subField.content);
        } else if (is(dataField, subField, "260", "n")) {
          cataData.verlag = convert(subField.content);
        } else if (is(dataField, subField, "260", "c")) {
          try {
            cataData.erschJahr = Integer.parseInt(convert(subField.content).trim());
          } catch (Exception e) {
          }
        } else if (is(dataField, subField, "264", "a")) {
          // Several places are joined with " ; ", e.g. "Berlin" then "Wien" gives "Berlin ; Wien";
          // an empty subfield adds no separator.
          if ((!"".equals(cataData.verlagsort)) && (!"".equals(subField.content))) {
            cataData.verlagsort += " ; ";
          }
          cataData.verlagsort += convertLeaveBracketAndDot(subField.content);
        } else if (is(dataField, subField, "264", "b")) {
          cataData.verlag = convert(subField.content);
        } else if (is(dataField, subField, "264", "c")) {
          try {
            cataData.erschJahr = Integer.parseInt(convert(subField.content).trim());
          } catch (Exception e) {
          }
        } else if (is(dataField, subField, "300", "a")) {
          String umfang = convertLeaveDot(subField.content);
          // The checks run one after another and the last match wins, e.g. "1 DVD (Game)" first
          // sets DVD and ends with StaticShortDescriptions[4]. All matches are case-sensitive
          // substring tests.
          if (umfang.indexOf("DVD") >= 0) {
            cataData.medArtKb = "DVD";
          }
          if (umfang.indexOf("CD") >= 0) {
            cataData.medArtKb = "CD";
          }
          if (umfang.indexOf("Compact-Disc") >= 0) {
            cataData.medArtKb = "CD";
          }
          if (umfang.indexOf("MC") >= 0) {
            cataData.medArtKb = "MC";
          }
          if (umfang.indexOf("Videokassette") >= 0) {
            cataData.medArtKb = "Vi";
          }
          if (umfang.indexOf("Spiel") >= 0) {
            cataData.medArtKb = DoMedArt.StaticShortDescriptions[4];
          }
          if (umfang.indexOf("Game") >= 0) {
            cataData.medArtKb = DoMedArt.StaticShortDescriptions[4];
          }
          if (umfang.indexOf("Kt.") >= 0) {
            cataData.medArtKb = "Kt";
          }
          cataData.umfang = umfang;
        } else if (is(dataField, subField, "300", "b")) {
          cataData.illust = convertLeaveDot(subField.content);
        } else if (is(dataField, subField, "440", "a")) {
          cataData.reihe = convert(subField.content);
        } else if (is(dataField, subField, "490", "a")) {
          // A 490 a series is used only when no 440 a series was stored before it.
          if ("".equals(cataData.reihe)) {
            cataData.reihe = convert(subField.content);
          }
        } else if (is(dataField, subField, "505", "a")) {
          cataData.annotation = convert(subField.content);
        } else if (is(dataField, subField, "520", "a")) {
          cataData.annotation = convert(subField.content);
        } else if (is(dataField, subField, "650", "a")) {
          addSchlagwortUSMARC(convert(subField.content), cataData);
        } else if (is(dataField, subField, "653", "a")) {
          if (subField.content.indexOf("Electronic book") != -1) {
            cataData.medArtKb = DoMedArt.StaticShortDescriptions[6];
          }
        } else if (is(dataField, subField, "700", "a")) {
          // Added entries accumulate in record order, separated by " ; ".
          if (cataData.nebenEintr.length() > 0) {
            cataData.nebenEintr += " ; ";
          }
          cataData.nebenEintr += convert(subField.content);
        } else if (is(dataField, subField, "900", "b")) {
          if (cataData.biblHinw.length() > 0) {
            cataData.biblHinw += " ; ";
          }
          cataData.biblHinw += convert(subField.content);
        } else if (is(dataField, subField, "986", "a")) {
          // Case-insensitive test for both spellings, "e-book" and "ebook".
          if (convert(subField.content).toLowerCase().indexOf("e-book") != -1 ||
              convert(subField.content).toLowerCase().indexOf("ebook") != -1) {
            cataData.medArtKb = DoMedArt.StaticShortDescriptions[6];
          }
        } else if (is(dataField, subField, "950", "a")) {
          addSchlagwortUSMARC(convert(subField.content), cataData);
        } else if (dataField.tag.compareTo("600") >= 0 && dataField.tag.compareTo("658") <= 0 && subField.code.
            equals("a")) {
          addSchlagwortUSMARC(convert(subField.content), cataData);
        } else if ("creator".equals(dataField.tag)) {
          cataData.autor = subField.content;
        } else if ("title".equals(dataField.tag)) {
          cataData.titel = subField.content;
        } else if ("isbn".equals(dataField.tag)) {
          cataData.ISBN = subField.content;
        } else if ("date".equals(dataField.tag)) {
          try {
            // Unlike the 260 c and 264 c year branches, a non-numeric date here is logged as an
            // error.
            cataData.erschJahr =  Integer.parseInt(subField.content);
          }
          catch (NumberFormatException e) {
            Logger.getInstance().error(SRUUtil.class, e);
          }
        } else if ("publisher".equals(dataField.tag)) {
          String publisher = subField.content;
          // "Place : Publisher" splits at the colon into verlagsort and verlag; a value without a
          // colon sets only verlagsort.
          StringTokenizer tok = new StringTokenizer(publisher, ":");
          if (tok.hasMoreTokens()) {
            cataData.verlagsort = tok.nextToken().trim();
            if (tok.hasMoreTokens()) {
              cataData.verlag = tok.nextToken().trim();
            }
          }
        } else if ("subject".equals(dataField.tag)) {
          cataData.schlagwort = subField.content;
        } else if ("format".equals(dataField.tag)) {
          cataData.umfang = subField.content;
        } else if ("description".equals(dataField.tag)) {
          cataData.annotation = subField.content;
        } else {
          Logger.getInstance().debug(SRUUtil.class, "ignored " + dataField.tag + " = " + subField.content);
        }
      }
    }
    return cataData;
  }

  /**
   * True when both the field tag and the subfield code match exactly.
   */
  private static boolean is(XMLMARC21CatalogDataSource.Record.DataField dataField,
      XMLMARC21CatalogDataSource.Record.DataField.SubField subField,
      String tag, String code) {
    if (dataField.tag.equals(tag) && subField.code.equals(code)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * True only when importSignType equals the configured importSign and the field starts with
   * subfield a followed by subfield 2 whose content is importSignCode, e.g. importSign "R" with a
   * 2 subfield of "rvk".
   */
  private static boolean fits(XMLMARC21CatalogDataSource.Record.DataField dataField,
      String importSignCode, String importSignType) {
    if ((importSignType.equals(importSign)) && (dataField.subFields.size() >= 2) &&
         ("a".equals(dataField.subFields.get(0).code)) &&
         ("2".equals(dataField.subFields.get(1).code) &&
           importSignCode.equals(dataField.subFields.get(1).content))) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Joins the section contents of one field string with " ; ".
   */
  private static String getCatchwords(String fullContent) {
    String result = "";
    String[] catchWords = getSectionContents(fullContent);
    for (int i = 0;  i < catchWords.length;  i++) {
      if (result.length() > 0) {
        result += " ; ";
      }
      result += catchWords[i];
    }
    return result;
  }

  /**
   * Drops one trailing dot, splits at " $" and removes the first two characters of each piece that
   * has at least two.
   */
  private static String[] getSectionContents(String fullContent) {
    if (fullContent.endsWith(".")) {
      fullContent = fullContent.substring(0, fullContent.length() - 1);
    }
    String[] result = StringFunctions.getElements(fullContent, " $");
    for (int i = 0;  i < result.length;  i++) {
      if (result[i].length() >= 2) {
        result[i] = result[i].substring(2);
      }
    }
    return result;
  }

  /**
   * Skips a heading already contained in schlagwort as a substring, so "Kunst" is not added after
   * "Kunstgeschichte"; otherwise appends it with " ; ".
   */
  private static void addSchlagwortUSMARC(String schlagwort, CatalogData cataData) {
    if (cataData.schlagwort.indexOf(schlagwort) == -1) {
      if (! cataData.schlagwort.equals(""))  {
        cataData.schlagwort += " ; ";
      }
      cataData.schlagwort += schlagwort;
      Logger.getInstance().debug(SelfImportingCatalogData.class, cataData.schlagwort);
    }
  }

  /**
   * Decodes the numeric entities for &, < and >, trims, then removes at most one trailing mark,
   * testing ";", "." (unless leaveDot), ",", " :" and " /" in that order, then a leading ": " and,
   * unless leaveBracket, one leading "[" and one trailing "]". Example: "[Berlin] :" becomes
   * "Berlin".
   */
  private static String convert(String string, boolean leaveDot, boolean leaveBracket) {
    String newString = string.
        replace("&#38;", "&").
        replace("&#60;", "<").
        replace("&#62;", ">").
        trim();
    if (newString.endsWith(";")) {
      newString = newString.substring(0, newString.length() - 1);
    }
    else if (newString.endsWith(".")) {
      if (!leaveDot) {
        newString = newString.substring(0, newString.length() - 1);
      }
    }
    else if (newString.endsWith(",")) {
      newString = newString.substring(0, newString.length() - 1);
    }
    else if (newString.endsWith(" :")) {
      newString = newString.substring(0, newString.length() - 2);
    }
    else if (newString.endsWith(" /")) {
      newString = newString.substring(0, newString.length() - 2);
    }
    if (newString.startsWith(": ")) {
      newString = newString.substring(2, newString.length());
    }
    if (! leaveBracket) {
      if (newString.startsWith("[")) {
        newString = newString.substring(1);
      }
      if (newString.endsWith("]")) {
        newString = newString.substring(0, newString.length() - 1);
      }
    }
    return newString;
  }

  /**
   * Default cleanup that strips trailing dots and enclosing brackets.
   */
  private static String convert(String string) {
    return convert(string, false, false);
  }

  /**
   * Keeps a trailing dot, which matters for extent text such as "Kt.".
   */
  private static String convertLeaveDot(String string) {
    return convert(string, true, false);
  }

  /**
   * Keeps dots and brackets, as used for edition, places and volume numbers.
   */
  private static String convertLeaveBracketAndDot(String string) {
    return convert(string, true, true);
  }
}
