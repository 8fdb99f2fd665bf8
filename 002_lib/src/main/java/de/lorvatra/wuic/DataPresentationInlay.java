package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.io.Logger;
import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.util.Browser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A read-only inlay of one record of mainDataObject: present() fills the lines from the loaded
 * record, images are shown beside them. Given several records (or a list to follow), buttons
 * step through them.
 */
public abstract class DataPresentationInlay extends PresentationInlay {

	private static final long serialVersionUID = 1L;

	public interface Owner extends PresentationInlay.Owner {
	}

	/** makes the presentation of a list when it is first needed */
	public static abstract class Creator {

		private DataPresentationInlay instance;

		public abstract DataPresentationInlay create();

		public DataPresentationInlay getInstance() {
			if (instance == null) {
				instance = create();
			}
			return instance;
		}

		public void destroyInstance() {
			if (instance != null) {
				instance.destroy();
				instance = null;
			}
		}

		public boolean hasNext() {
			return false;
		}

		public Identifier getNextIdentifier(boolean select) {
			return null;
		}

		public Identifier getPreviousIdentifier(boolean select) {
			return null;
		}
	}

	protected DataObject mainDataObject;

	// no initializers: the init hook runs within the constructor
	private JPanel imagePanel;
	private String[] stringsToHighlight;
	private ColumnDataListInlay nextPreviousSupporter;
	private Vector<Identifier> identifiers;
	private int identifierIndex;
	private MustButton buttonPrevious;
	private MustButton buttonNext;

	public DataPresentationInlay(Owner owner) {
		super(owner);
	}

	/** adds the buttons to step through the records and to print one */
	@Override
	protected void initCalledByDataPresentationInlay() {
		buttonPrevious = new MustButton(getTranslation("TEXT_PREVIOUS"));
		buttonPrevious.addActionListener(e -> step(-1));
		buttonNext = new MustButton(getTranslation("TEXT_NEXT"));
		buttonNext.addActionListener(e -> step(1));
		panelButtons.add(buttonPrevious);
		panelButtons.add(buttonNext);
		if (getPrintClass() != null) {
			MustButton buttonPrint = new MustButton(getTranslation("TEXT_PRINTER"));
			buttonPrint.setToolTipText(getTranslation("TEXT_PRINTS_SELECTED_ENTRY"));
			buttonPrint.addActionListener(e -> print());
			panelButtons.add(buttonPrint);
		}
		controlButtons();
	}

	/** the print of the presented record, none by default */
	protected Class<? extends DataPropertyPrint> getPrintClass() {
		return null;
	}

	private void print() {
		try {
			getPrintClass().getDeclaredConstructor().newInstance().print(mainDataObject.getIdentifier());
		} catch (ReflectiveOperationException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	public void setMainDataObject(DataObject mainDataObject) {
		this.mainDataObject = mainDataObject;
	}

	/** loads the record, presents it and lets the owner show the inlay */
	public void present(Identifier identifier) {
		if (identifier != null && mainDataObject.load(identifier)) {
			reset();
			present();
			controlButtons();
			owner.recover(this);
		}
	}

	/** presents the first of the records; the others can be stepped to */
	public void present(Vector<Identifier> identifiers) {
		this.identifiers = new Vector<Identifier>(identifiers);
		identifierIndex = 0;
		if (!identifiers.isEmpty()) {
			present(identifiers.get(0));
		}
	}

	/** with a single record presented, the buttons step through the rows of this list */
	public void setNextPreviousSupporter(ColumnDataListInlay nextPreviousSupporter) {
		this.nextPreviousSupporter = nextPreviousSupporter;
	}

	private int count() {
		return identifiers == null ? 0 : identifiers.size();
	}

	private void step(int direction) {
		generalActionBeginnung();
		if (count() > 1) {
			identifierIndex += direction;
			present(identifiers.get(identifierIndex));
		} else if (nextPreviousSupporter != null) {
			Identifier identifier = direction > 0 ? nextPreviousSupporter.getNextIdentifier(true)
					: nextPreviousSupporter.getPreviousIdentifier(true);
			if (identifier != null) {
				identifiers = null;
				present(identifier);
			}
		}
		generalActionEnding();
	}

	private void controlButtons() {
		if (buttonNext == null) {
			return;
		}
		boolean supported = count() <= 1 && nextPreviousSupporter != null;
		buttonPrevious.setVisible(count() > 1 || supported);
		buttonNext.setVisible(count() > 1 || supported);
		buttonPrevious.setEnabled(count() > 1 ? identifierIndex > 0 : supported);
		buttonNext.setEnabled(count() > 1 ? identifierIndex < count() - 1 : supported && nextPreviousSupporter.hasNext());
	}

	/** these words are marked in the values */
	public void setStringsToHighlight(String[] stringsToHighlight) {
		this.stringsToHighlight = stringsToHighlight;
	}

	@Override
	public void append(String label, String value) {
		currentAttributeList.append(label, highlight(value == null ? "" : value));
	}

	private String highlight(String value) {
		if (stringsToHighlight == null || value.length() == 0) {
			return value;
		}
		String html = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		boolean found = false;
		for (String s : stringsToHighlight) {
			if (s == null || s.trim().length() == 0) {
				continue;
			}
			String marked = html.replaceAll("(?i)(" + java.util.regex.Pattern.quote(s.trim()) + ")",
					"<span style=\"background-color:yellow\">$1</span>");
			found |= !marked.equals(html);
			html = marked;
		}
		return found ? "<html>" + html + "</html>" : value;
	}

	/** a line whose value opens the address in the browser; nothing if url is empty */
	public void appendInternetLink(String label, String url) {
		if (url != null && url.trim().length() > 0) {
			currentAttributeList.append(label, Presentation.createLink(url.trim()));
		}
	}

	/**
	 * Lines of the files stored for the record (rows of fileDataObject whose keyColumn is
	 * keyValue); a click opens the file.
	 */
	public void apppendFileStreamPresenter(String label, String keyColumn, int keyValue, final DataObject fileDataObject,
			final String nameColumn, String dateColumn, final String dataColumn) {
		fileDataObject.select(nameColumn + ", " + dateColumn, keyColumn + " = " + keyValue, nameColumn);
		while (fileDataObject.nextRow()) {
			final String name = fileDataObject.getText(nameColumn);
			JLabel link = new JLabel("<html><a href=\"\">" + name + "</a> " + fileDataObject.getTextNoMatterWhatTypeOfColumn(dateColumn) + "</html>");
			link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			final String sql = "select " + dataColumn + " from " + fileDataObject.getTableName() + " where " + keyColumn
					+ " = ? and " + nameColumn + " = ?";
			link.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					openFile(fileDataObject, sql, keyValue, name);
				}
			});
			currentAttributeList.append(label, link);
			label = "";
		}
		fileDataObject.closeQuery();
	}

	private void openFile(DataObject fileDataObject, String sql, int keyValue, String name) {
		try (PreparedStatement ps = fileDataObject.getConnection().prepareStatement(sql)) {
			ps.setInt(1, keyValue);
			ps.setString(2, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					File file = new File(System.getProperty("java.io.tmpdir"), new File(name).getName());
					try (InputStream in = rs.getBinaryStream(1)) {
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					Browser.openFile(file.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
			setMessageToKeep(e.getMessage());
		}
	}

	/** an image beside the lines; with link a click opens the address */
	public void addImage(Image image, final String link, String toolTip) {
		JLabel label = new JLabel(new ImageIcon(image));
		if (toolTip != null) {
			label.setToolTipText(toolTip);
		}
		if (link != null) {
			label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					Browser.visitURL(link);
				}
			});
		}
		if (imagePanel == null) {
			imagePanel = new JPanel();
			imagePanel.setLayout(new BoxLayout(imagePanel, BoxLayout.Y_AXIS));
			centerPanel.add(imagePanel, BorderLayout.EAST);
		}
		imagePanel.add(label);
		imagePanel.revalidate();
		imagePanel.repaint();
	}

	public void resetImage() {
		if (imagePanel != null) {
			imagePanel.removeAll();
			imagePanel.revalidate();
			imagePanel.repaint();
		}
	}
}
