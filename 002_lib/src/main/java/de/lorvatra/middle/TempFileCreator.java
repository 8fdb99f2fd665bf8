package de.lorvatra.middle;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.io.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a file stored in a table (its name in one column, its content in a BLOB column) to a
 * temporary file, e.g. to open it in a viewer. free() deletes the files written.
 */
public class TempFileCreator implements Exemptible {

	private final DataObject dataObject;
	private final String fileNameColumn;
	private final String dataColumn;
	private final List<File> files = new ArrayList<>();

	public TempFileCreator(DataObject dataObject, String fileNameColumn, String dataColumn) {
		this.dataObject = dataObject;
		this.fileNameColumn = fileNameColumn;
		this.dataColumn = dataColumn;
	}

	/**
	 * The file of the data object's current row, under its stored name in a new temporary
	 * folder; null if it cannot be written.
	 */
	public File getFile() {
		String sql = "select " + fileNameColumn + ", " + dataColumn + " from " + dataObject.getTableName()
				+ " where " + dataObject.getUniqueKeyName() + " = ?";
		try (PreparedStatement statement = dataObject.getConnection().prepareStatement(sql)) {
			statement.setInt(1, dataObject.getIdentifyValueInt());
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				String name = new File(rs.getString(1).trim()).getName();
				File dir = Files.createTempDirectory("file").toFile();
				File file = new File(dir, name.isEmpty() ? "file" : name);
				try (InputStream in = rs.getBinaryStream(2)) {
					if (in == null) {
						return null;
					}
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				files.add(file);
				return file;
			}
		} catch (SQLException | IOException e) {
			Logger.getInstance().error(getClass(), e);
			return null;
		}
	}

	@Override
	public void free() {
		for (File file : files) {
			file.delete();
			file.getParentFile().delete();
		}
		files.clear();
	}

}
