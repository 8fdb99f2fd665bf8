/*
 * Starts the SIP2 service. `main` sets up logging, then resolves URL, driver, user, password and
 * port from positional arguments, falling back to SIP2Parameters for each missing or empty one.
 * The constructor registers the database connection and accepts clients one at a time. Each client
 * is handed to its own thread running a SIP2SocketResponderSession. The process exits when the
 * loop ends.
 */
package lib.common;

import de.lorvatra.dataobj.ConnectionSpecification;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SIP2SocketServer
{
	public static void main(String[] args)
	{
		Logger.setDebugFilePath("./debug.txt");
		File logDir = new File("logs");
		// A SecurityException while creating the log directory or file is swallowed, so startup
		// continues without the file log.
		try
		{
			logDir.mkdirs();
			Logger.setLoggingFilePath(new File(logDir, "sip2.log"),
					"Launching Perpustakaan SIP2 interface version 1.3");
		}
		catch (SecurityException e)
		{}
		String url = "";
		String driver = "";
		String dbUser = "";
		String dbPassword = "";
		SIP2Parameters parm = new SIP2Parameters();
		int port = 0;
		// Arguments are positional: 0 URL, 1 driver, 2 user, 3 password, 4 port. An empty string
		// at any position also falls back to the stored parameter.
		if ((args.length > 0) && (args[0].length() > 0))
		{
			url = args[0];
		}
		else
		{
			url = parm.getValue(SIP2Parameters.URL);
		}
		if ((args.length > 1) && (args[1].length() > 0))
		{
			driver = args[1];
		}
		else
		{
			driver = parm.getValue(SIP2Parameters.DRIVER);
		}
		if ((args.length > 2) && (args[2].length() > 0))
		{
			dbUser = args[2];
		}
		else
		{
			dbUser = parm.getValue(SIP2Parameters.DB_USER);
		}
		if ((args.length > 3) && (args[3].length() > 0))
		{
			dbPassword = args[3];
		}
		else
		{
			dbPassword = parm.getValue(SIP2Parameters.DB_PASSWORD);
		}
		if ((args.length > 4) && (args[4].length() > 0))
		{
			try
			{
				port = Integer.parseInt(args[4]);
			}
			catch (NumberFormatException e)
			{
				// After an unparsable port `port` stays 0, and `ServerSocket(0)` then binds to any
				// free port.
				Logger.getInstance().warn(SIP2SocketServer.class, "invalid port " + args[4]);
			}
		}
		else
		{
			port = parm.getValueAsInt(SIP2Parameters.PORT);
		}
		// The constructor only returns through `System.exit`, so `main` ends here.
		new SIP2SocketServer(port, url, driver, dbUser, dbPassword);
	}

	public SIP2SocketServer(int port, String url, String driver, String dbUser, String dbPassword)
	{
		// The connection specification must be set before `createOrCheckConnections`, which uses
		// it.
		Global.getInstance().connectionSpecification = new ConnectionSpecification(url, driver, dbUser, dbPassword);
		Global.getInstance().createOrCheckConnections();
		try
		{
			Logger.getInstance().debug(getClass(), "server initiated - listening to port " + port);
			// The shutdown flag is checked only between connections, because `accept` blocks until
			// a client calls.
			while (! GlobalStd.isShutdownRequested())
			{
				// A new listening socket is opened on each pass and closed once the client is
				// handed off. The accepted client socket stays open for its session thread.
				ServerSocket serverSocket = new ServerSocket(port);
				Logger.getInstance().debug(getClass(), "waiting for call");
				Socket clientSocket = serverSocket.accept();
				Logger.getInstance().debug(getClass(), "call received");
				// serve each connection in a separate thread
				new Thread(new Runnable()
				{
					public void run()
					{
						(new SIP2SocketResponderSession(clientSocket)).respond();
					};
				}).start();
				serverSocket.close();
			}
		}
		catch (IOException e)
		{
			// Any I/O error, including failure to bind the port, ends the accept loop.
			Logger.getInstance().error(getClass(), e);
		}
		Logger.getInstance().debug(getClass(), "server terminated");
		// Exits the JVM, which also ends any session threads still running.
		System.exit(0);
	}
}
