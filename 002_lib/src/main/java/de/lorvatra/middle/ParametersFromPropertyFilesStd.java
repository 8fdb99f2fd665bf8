package de.lorvatra.middle;

import de.lorvatra.io.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings in property files: the user's personal file over the defaults file next to the
 * program, over the defaults of the entries. With a single file, values are read from and
 * written to that file.
 */
public abstract class ParametersFromPropertyFilesStd implements ParameterStore {

	private final File personalFile;
	private final File defaultFile;
	private final Properties personalProperties = new Properties();
	private final Properties defaultProperties = new Properties();

	public ParametersFromPropertyFilesStd(String userFile) {
		personalFile = null;
		defaultFile = new File(userFile);
		load(defaultFile, defaultProperties);
	}

	/**
	 * @param userFile the user's personal file
	 * @param userDirFile the defaults file in the program's folder
	 */
	public ParametersFromPropertyFilesStd(String userFile, String userDirFile) {
		personalFile = new File(userFile);
		defaultFile = new File(userDirFile);
		load(defaultFile, defaultProperties);
		load(personalFile, personalProperties);
	}

	private void load(File file, Properties properties) {
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				Logger.getInstance().error(getClass(), e);
			}
		}
	}

	public abstract void save();

	/**
	 * Writes the personal file, and the defaults file if there is no personal one.
	 */
	protected void saveProperties(String headerPersonal, String headerDefault) {
		if (personalFile != null) {
			store(personalFile, personalProperties, headerPersonal);
		} else {
			store(defaultFile, defaultProperties, headerDefault);
		}
	}

	private void store(File file, Properties properties, String header) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, header);
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	private Properties getWritableProperties() {
		return personalFile != null ? personalProperties : defaultProperties;
	}

	@Override
	public String getValue(Entry entry) {
		String value = lookUp(entry.getKey());
		if (value == null) {
			value = entry.getDefaultValue();
		}
		return value;
	}

	@Override
	public String getValue(String key) {
		String value = lookUp(key);
		return value != null ? value : "";
	}

	private String lookUp(String key) {
		String value = personalProperties.getProperty(key);
		if (value == null) {
			value = defaultProperties.getProperty(key);
		}
		return value;
	}

	/**
	 * A value that is not a number gives the entry's default.
	 */
	@Override
	public int getValueAsInt(Entry entry) {
		try {
			return Integer.parseInt(getValue(entry).trim());
		} catch (NumberFormatException | NullPointerException e) {
			try {
				return Integer.parseInt(entry.getDefaultValue());
			} catch (NumberFormatException | NullPointerException e2) {
				return 0;
			}
		}
	}

	@Override
	public boolean getValueAsBoolean(Entry entry) {
		String value = getValue(entry);
		return value != null && Boolean.parseBoolean(value.trim());
	}

	@Override
	public void setValue(Entry entry, String value) {
		getWritableProperties().setProperty(entry.getKey(), value);
	}

	@Override
	public void setValue(Entry entry, int value) {
		setValue(entry, String.valueOf(value));
	}

	@Override
	public void setValue(Entry entry, boolean value) {
		setValue(entry, String.valueOf(value));
	}

}
