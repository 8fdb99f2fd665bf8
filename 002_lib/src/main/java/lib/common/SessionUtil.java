/*
 * Supplies ExtendedDataObjectConstructionDetails for a session. It reuses the given details when
 * they are already extended and share the session's connection; otherwise it builds a wrapper. The
 * wrapper takes the id manager and connection from the given details and the current user from the
 * session. Both methods are synchronized on the class.
 */
package lib.common;

import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.IdManager;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.SessionResources;

import java.sql.Connection;

public class SessionUtil {
	/**
	 * Casts the resources to ExtendedSessionResources, so any other SessionResources type fails
	 * with ClassCastException.
	 */
	public static synchronized ExtendedDataObjectConstructionDetails getExtendedDataObjectConstructionDetails(
			final DataObjectConstructionDetails dataObjectConstructionDetails,
			final SessionResources sessionResources)
	{
			return getExtendedDataObjectConstructionDetails(dataObjectConstructionDetails, (ExtendedSessionResources) sessionResources);
	}

	public static synchronized ExtendedDataObjectConstructionDetails getExtendedDataObjectConstructionDetails(
			final DataObjectConstructionDetails dataObjectConstructionDetails,
			final ExtendedSessionResources extendedSessionResources)
	{
		// Reuse requires both the extended type and equal connections; a plain
		// DataObjectConstructionDetails always leads to a new wrapper.
		if (dataObjectConstructionDetails instanceof ExtendedDataObjectConstructionDetails
				&& ((ExtendedDataObjectConstructionDetails) dataObjectConstructionDetails).getConnection().equals(extendedSessionResources.getConnection()))
		{
			Logger.getInstance().debug(SessionUtil.class,
				"Using existing ExtendedDataObjectConstructionDetails due to same connection");
			return (ExtendedDataObjectConstructionDetails) dataObjectConstructionDetails;
		}
		else
		{
			Logger.getInstance().debug(SessionUtil.class,
				"Builidng new ExtendedDataObjectConstructionDetails due to different connection");
			// The wrapper delegates on every call rather than copying values, so it reflects later
			// changes in the underlying objects.
			return new ExtendedDataObjectConstructionDetails()
			{
				@Override
				public IdManager getIdManager()
				{
					return dataObjectConstructionDetails.getIdManager();
				}
	
				@Override
				public Connection getConnection()
				{
					return dataObjectConstructionDetails.getConnection();
				}

				@Override
				public CurrentUser getCurrentUser() {
					return extendedSessionResources.getCurrentUser();
				}
			};
		}
	}
}
