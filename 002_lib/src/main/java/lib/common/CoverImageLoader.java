package lib.common;

import de.lorvatra.middle.ImageLoader;
import de.lorvatra.util.StringFunctions;

import java.net.MalformedURLException;

public class CoverImageLoader extends ImageLoader
{
  private String isbn;

  public CoverImageLoader(String isbn) throws MalformedURLException
  {
    // Defaults to the size code "s".
    this(isbn, "s");
  }

  /**
   * @param isbn ISBN
   * @param size size code of the cover image, e.g. "s"
   * @throws java.net.MalformedURLException
   */
  public CoverImageLoader(String isbn, String size) throws MalformedURLException
  {
    // Hyphens are removed from the ISBN, e.g. "978-3-16-148410-0" becomes "9783161484100".
    super(Parameter.getInstance().getURL("https://api.vlb.de/api/v1/cover/" + StringFunctions.replaceAll(isbn, "-", "") + "/" + size + "?access_token=YOUR_ACCESS_TOKEN"));
    this.isbn = isbn;
  }

  public String getISBN()
  {
    return isbn;
  }
}
