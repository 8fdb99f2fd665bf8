/*
 * Command-line entry that sets local database connection parameters. Each key=value argument has
 * its key matched, ignoring case, against a fixed set of names, and its value is forwarded to the
 * matching ParamLoc setter, after which ParamLoc.updateParam is called once. Without arguments it
 * only logs a usage sample.
 */
package lib.common;

import de.lorvatra.io.Logger;

import java.io.File;

public class Config
{
  public static void main(String[] args)
  {
    new Config(args);
    // Exits with status 0 in every case, including when keys or values were rejected.
    System.exit(0);
  }

  public Config(String[] args)
  {
    // ParamLoc and both log paths are set up before any setter or log call below uses them.
    ParamLoc.create(null);
    Logger.setDebugFilePath("debug.txt");
    Logger.setLoggingFilePath(Global.getPerpustakaanUserDataDir() + File.separatorChar + "config.log", true, "Launching external configuration");
    // With no arguments nothing is changed and updateParam is not called.
    if (args.length == 0)
      Logger.getInstance().info(this.getClass(), "Use arguments! Sample: Zugriffsart=JavaDB OrtDerJavaDB=Server \"Ordner=C:\\Temp\\ein Ordner\" IP=192.168.47.11 URL=jdbc:mysql://192.168.1.101/perpustakaan Treiber-Name=com.mysql.jdbc.Driver Charset=UTF-8 Benutzer=librarian Kennwort=urepassword");
    else
    {
      for (String arg : args)
      {
        // The split happens at the first '=', so "URL=a=b" gives the key "URL" and the value
        // "a=b". Arguments without '=', or starting with '=', are skipped without a log entry.
        int epos = arg.indexOf('=');
        if (epos > 0)
        {
          String key = arg.substring(0, epos);
          String value = arg.substring(epos + 1);
          if ("Zugriffsart".equalsIgnoreCase(key))
          {
            if ("JavaDB".equalsIgnoreCase(value))
              ParamLoc.setAccessType(3);
            else if ("Andere".equalsIgnoreCase(value))
              ParamLoc.setAccessType(1);
            else
              Logger.getInstance().info(this.getClass(), "valid values for " + key + ": JavaDB, Andere");
          }
          else if ("OrtDerJavaDB".equalsIgnoreCase(key))
          {
            // Alleinbetrieb and Server are matched ignoring case, but Client must be written
            // exactly with that capitalisation.
            if ("Alleinbetrieb".equalsIgnoreCase(value))
              ParamLoc.setJDbType("L");
            else if ("Server".equalsIgnoreCase(value))
              ParamLoc.setJDbType("S");
            else if ("Client".equals(value))
              ParamLoc.setJDbType("C");
            else
              Logger.getInstance().info(this.getClass(), "valid values for " + key + ": Alleinbetrieb, Server, Client");
          }
          else if ("Ordner".equalsIgnoreCase(key))
            ParamLoc.setJDbDir(value);
          else if ("IP".equalsIgnoreCase(key))
            ParamLoc.setJDbHost(value);
          else if ("URL".equalsIgnoreCase(key))
            ParamLoc.setUrl(value);
          else if ("Treiber-Name".equalsIgnoreCase(key))
            ParamLoc.setDriverName(value);
          else if ("Charset".equalsIgnoreCase(key))
            ParamLoc.setDBcharSet(value);
          else if ("Benutzer".equalsIgnoreCase(key))
            ParamLoc.setDbUser(value);
          else if ("Kennwort".equalsIgnoreCase(key))
            ParamLoc.setDbPassword(value);
          else
            Logger.getInstance().info(this.getClass(), key + " not known as key");
        }
      }
      // Called once after all arguments have been handled, even if some of them were unknown or
      // had invalid values.
      ParamLoc.updateParam();
    }
  }
}
