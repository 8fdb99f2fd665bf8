/*
 * Adds setting choosers to the storage dialog: font sizes and names, look and feels, sound files,
 * small embedded images and paper trays. Each builds its list of choices, places the component in
 * the current row and registers it with bind, so loadValues and saveValues of the storage dialog
 * handle it. The image and tray choosers use local ParamComponent adapters that keep the loaded
 * value and write only on change.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.ParametersForPrinting;
import de.lorvatra.io.Logger;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.util.GenericFileFilter;
import de.lorvatra.util.KeyValuePair;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.KeyValuePairNum;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaTray;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

/**
 * The settings dialogs: tabs of fields bound to the entries of a ParameterStore, saved by act().
 */
public abstract class ParameterEditDialog extends ParameterDialogWithStorage {

	private static final long serialVersionUID = 1L;

	/**
	 * Offered after the standard entry in this order; each size is stored as its own number.
	 */
	private static final int[] FONT_SIZES = { 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 28, 32, 36, 48 };

	public ParameterEditDialog(Frame ownerFrame, ParameterStore parameterStore) {
		super(ownerFrame, parameterStore);
	}

	/** a font size in the current row; 0 stands for the standard size */
	public ParamChoice createFontChoice(ParameterStore.Entry entry) {
		// One slot more than FONT_SIZES for key 0 at index 0: 17 sizes give 18 choices, and
		// sizes[1] has key 6.
		KeyValuePair[] sizes = new KeyValuePair[FONT_SIZES.length + 1];
		sizes[0] = new KeyValuePairNum(0, getTranslation("TEXT_STANDARD"));
		for (int i = 0; i < FONT_SIZES.length; i++) {
			sizes[i + 1] = new KeyValuePairNum(FONT_SIZES[i], String.valueOf(FONT_SIZES[i]));
		}
		return createChoice(null, sizes, entry);
	}

	public ParamFontNameChooser createFontNameChooser(String label, ParameterStore.Entry entry) {
		return form.append(currentAttributeList, label, bind(new ParamFontNameChooser(parameterStore, entry)));
	}

	/** the installed look and feels by name; "" stands for the one of the system */
	public ParamChoice createLookAndFeelChooser(String label, ParameterStore.Entry entry) {
		List<KeyValuePair> choices = new ArrayList<>();
		choices.add(new KeyValuePairAlpha("", getTranslation("TEXT_STANDARD")));
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			// The name serves as key and text, so the stored value is the name shown.
			choices.add(new KeyValuePairAlpha(info.getName(), info.getName()));
		}
		return createChoice(label, choices.toArray(new KeyValuePair[0]), entry);
	}

	public ParamFileSpecification createSoundFileSpecification(String label, ParameterStore.Entry entry) {
		ParamFileSpecification specification = createFileSpecification(label, entry);
		specification.setFilter(new GenericFileFilter(new String[] { ".wav" }));
		return specification;
	}

	/**
	 * A small image kept in the entry itself, as base64 text of a PNG that fits into width x
	 * height pixels; shown as a preview with buttons to choose and to remove it.
	 */
	public void createSmallImageChooser(String label, final ParameterStore.Entry entry, final int width, final int height) {
		final MustLabel preview = form.append(currentAttributeList, label, new MustLabel());
		// value[0] is the text loaded from the entry, value[1] the current one; an array because
		// lambdas cannot reassign local variables.
		final String[] value = { "", "" };
		final Runnable showPreview = () -> {
			// An empty value shows no icon and the text "-"; otherwise the base64 text is decoded
			// back to PNG bytes for the icon.
			preview.setIcon(value[1].length() == 0 ? null : new ImageIcon(Base64.getDecoder().decode(value[1])));
			preview.setText(value[1].length() == 0 ? "-" : null);
		};
		MustButton choose = new MustButton(getTranslation("TEXT_CHOOSE_FILE"));
		choose.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new GenericFileFilter(new String[] { ".jpg", ".jpeg", ".gif", ".png" }));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					// ImageIO.read gives null for an unreadable format, which fails in
					// encodeImage; the catch then logs it, shows the message and keeps value[1].
					value[1] = encodeImage(chooser.getSelectedFile(), width, height);
					showPreview.run();
				} catch (Exception ex) {
					Logger.getInstance().error(getClass(), ex);
					setMessageToKeep(getTranslation("TEXT_INPUT_FORMALLY_INVALID"));
				}
			}
		});
		MustButton remove = new MustButton(getTranslation("TEXT_REMOVE"));
		remove.addActionListener(e -> {
			value[1] = "";
			showPreview.run();
		});
		currentAttributeList.append(choose);
		currentAttributeList.append(remove);
		bind(new ParamComponent() {
			public void loadValue() {
				value[0] = parameterStore.getValue(entry);
				value[1] = value[0];
				showPreview.run();
			}

			public void saveValue() {
				if (!value[1].equals(value[0])) {
					parameterStore.setValue(entry, value[1]);
				}
			}
		});
	}

	private static String encodeImage(File file, int width, int height) throws Exception {
		BufferedImage image = ImageIO.read(file);
		// Fits inside width x height keeping the aspect ratio and never enlarges: 400 x 200 into
		// 100 x 100 gives scale 0.25 and 100 x 50, while 50 x 50 stays 50 x 50.
		double scale = Math.min(1.0, Math.min((double) width / image.getWidth(), (double) height / image.getHeight()));
		// At least 1 pixel: 1000 x 3 into 100 x 100 gives scale 0.1 and a height of 0, raised to
		// 1.
		int w = Math.max(1, (int) (image.getWidth() * scale));
		int h = Math.max(1, (int) (image.getHeight() * scale));
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * The paper tray for a kind of print job, in the current row; the trays are those of the
	 * default printer, the first entry ("standard") is stored as "".
	 */
	public void createTrayChooser(final Class<?> job, final ParametersForPrinting parametersForPrinting) {
		final MustComboBox trays = form.append(currentAttributeList, null, new MustComboBox());
		trays.addItem(getTranslation("TEXT_STANDARD"));
		// Trays come only from the default printer; without one, only the standard entry is
		// offered.
		PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		// The result may be null or not a Media array; instanceof covers both.
		Object media = service == null ? null : service.getSupportedAttributeValues(Media.class, null, null);
		if (media instanceof Media[]) {
			for (Media medium : (Media[]) media) {
				// Only MediaTray values count; other Media such as sizes are left out.
				if (medium instanceof MediaTray) {
					trays.addItem(medium.toString());
				}
			}
		}
		bind(new ParamComponent() {
			public void loadValue() {
				String tray = parametersForPrinting.getPrinterTray(job);
				// Index 0 first, so an empty or null stored tray shows the standard entry.
				trays.setSelectedIndex(0);
				if (tray != null && tray.length() > 0) {
					trays.setSelectedItem(tray);
				}
				trays.setSelectedItemAsEditBeginValue(trays.getSelectedItem());
			}

			public void saveValue() {
				if (trays.isModified()) {
					// Without a special choice the empty text is stored, meaning the standard
					// tray.
					parametersForPrinting.setPrinterTray(job, trays.isSpecialChoice() ? (String) trays.getSelectedItem() : "");
				}
			}
		});
	}
}
