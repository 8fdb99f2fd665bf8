/*
 * Declares the settings of the SIP2 service: port, JDBC URL, driver, user and password. Each has a
 * key, a description and a default, and they are read from and saved to "sip2.properties".
 */
package lib.common;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.middle.ParametersFromPropertyFilesStd;

public class SIP2Parameters extends ParametersFromPropertyFilesStd
{
	private static final String HEADER = "SIP2 to Perpustakaan Parameter ";

	/**
	 * Default listening port 6001, used when no port argument is given.
	 */
	public static final ParameterStore.Entry PORT = new ParameterStore.Entry("Port", "Port of SIP2 Service", 6001);
	public static final ParameterStore.Entry URL = new ParameterStore.Entry("URL", "URL", "jdbc:derby://192.168.0.3:1527/perpustakaan");
	public static final ParameterStore.Entry DRIVER = new ParameterStore.Entry("Driver", "JDBC Driver", "org.apache.derby.jdbc.ClientDriver");
	public static final ParameterStore.Entry DB_USER = new ParameterStore.Entry("DBUser", "Database User", "default");
	public static final ParameterStore.Entry DB_PASSWORD = new ParameterStore.Entry("Password", "Password of Database User", "default");

	public SIP2Parameters()
	{
		super("sip2.properties");
	}
	
	public void save()
	{
		// Writes the current values with HEADER as the file's header text.
		saveProperties(null, HEADER);
	}
}
