/*
 * Opens a PDF in the desktop viewer, through LinuxUtil on Linux or Mac and through rundll32's
 * FileProtocolHandler otherwise. It returns false only when launching that command throws.
 */
package de.lorvatra.middle;

import de.lorvatra.io.Logger;

import java.io.IOException;

public class FileOpener
{
	public static boolean openPDF(String path)
	{
		if (GlobalStd.isLinuxOrMac())
		{
			LinuxUtil.openPDF(path);
		}
		else
		{
			String cmd = "rundll32 url.dll,FileProtocolHandler " + path;
			try
			{
				Runtime.getRuntime().exec(cmd);
			}
			catch (IOException ex)
			{
				Logger.getInstance().error(FileOpener.class, ex);
				return false;
			}
		}

		return true;
	}
}
