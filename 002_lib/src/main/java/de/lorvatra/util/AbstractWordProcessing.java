package de.lorvatra.util;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.GlobalStd;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.xml.namespace.QName;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.xb.xmlschema.SpaceAttribute;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;

/**
 * Fills Word templates (.dotx or .docx) in place of a word processor: Apache POI types the texts
 * at the template's bookmarks and repeats table rows; LibreOffice headless ("soffice") makes the
 * PDFs for export and printing. The documents are worked on in turn; exec() hands the finished
 * ones over. A document that is neither exported nor printed is saved as .docx into dataFolder.
 */
public abstract class AbstractWordProcessing {

	public static String dataFolder = GlobalStd.getEigeneDateien();

	private static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

	private static final String TEMPLATE_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml";

	private static final String DOCUMENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml";

	/** A document saved for PDF export (pdfPath) or for printing (copies). */
	private static class Job {
		File docx;
		String pdfPath;
		int copies;
	}

	private XWPFDocument document;

	private String documentName;

	private boolean noteNotMatchingBookmarks = true;

	private String printerName;

	private boolean tableMode;

	/** the table row being filled, and the row as it was in the template */
	private CTRow row, rowPattern;

	private File workFolder;

	private final List<Job> jobs = new ArrayList<Job>();

	private final List<File> documents = new ArrayList<File>();

	/**
	 * Called by exec with the documents saved into dataFolder since the last exec.
	 */
	protected abstract void showDocuments(List<File> documents);

	/**
	 * Opens a new document from the template; a document still open is saved into dataFolder.
	 * 
	 * @throws UncheckedIOException if the template can't be read
	 */
	public void createNewDocumentFromTemplate(String templatePath) {
		try {
			saveOpenDocument();
			try (InputStream in = new FileInputStream(templatePath)) {
				document = new XWPFDocument(in);
			}
			document.getPackage().replaceContentType(TEMPLATE_TYPE, DOCUMENT_TYPE);
			documentName = FilenameUtils.getBaseName(templatePath);
		} catch (IOException e) {
			throw new UncheckedIOException(templatePath + ": " + e.getMessage(), e);
		}
	}

	public void setNoteNotMatchingBookmarks(boolean note) {
		noteNotMatchingBookmarks = note;
	}

	/**
	 * Replaces the bookmark's content with the text (line breaks kept), in the first formatting of
	 * the replaced content. While working with a table, only the current row is searched.
	 */
	public void typeTextAtBookmark(String bookmark, String text) {
		CTBookmark start = findBookmark(bookmark);
		if (start == null) {
			if (noteNotMatchingBookmarks) {
				Logger.getInstance().warn(getClass(), "bookmark " + bookmark + " not in document " + documentName);
			}
			return;
		}
		if (tableMode && row == null) {
			row = (CTRow) getAncestor(start, CTRow.class);
			if (row != null) {
				rowPattern = (CTRow) row.copy();
			}
		}
		XmlCursor cursor = start.newCursor();
		CTRPr rPr = null;
		boolean more = cursor.toNextSibling();
		while (more && !isBookmarkEnd(cursor, start)) {
			if (cursor.getObject() instanceof CTR) {
				CTR removed = (CTR) cursor.getObject();
				if (rPr == null && removed.getRPr() != null) {
					rPr = (CTRPr) removed.getRPr().copy();
				}
				cursor.removeXml();
				more = cursor.isStart() || cursor.toNextSibling();
			} else {
				more = cursor.toNextSibling();
			}
		}
		cursor.close();

		cursor = start.newCursor();
		// an empty bookmark takes the formatting of the text before it
		if (rPr == null && cursor.toPrevSibling() && cursor.getObject() instanceof CTR
				&& ((CTR) cursor.getObject()).getRPr() != null) {
			rPr = (CTRPr) ((CTR) cursor.getObject()).getRPr().copy();
		}
		cursor.close();
		cursor = start.newCursor();
		cursor.toEndToken();
		cursor.toNextToken();
		cursor.beginElement(new QName(W, "r"));
		cursor.toParent();
		CTR run = (CTR) cursor.getObject();
		cursor.close();
		if (rPr != null) {
			run.setRPr(rPr);
		}
		String[] lines = (text == null ? "" : text).split("\r\n|\r|\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				run.addNewBr();
			}
			CTText t = run.addNewT();
			t.setStringValue(lines[i]);
			t.setSpace(SpaceAttribute.Space.PRESERVE);
		}
	}

	/**
	 * The row of the next bookmark typed is repeated by newRow, until endWorkingWithTable.
	 */
	public void beginWorkingWithTable() {
		tableMode = true;
		row = null;
	}

	/**
	 * Adds a copy of the template row below the current row; the following bookmarks go there.
	 */
	public void newRow() {
		if (row == null) {
			return;
		}
		// the filled row gives up its bookmarks, so that each name stays unique
		for (String element : new String[] { "bookmarkStart", "bookmarkEnd" }) {
			for (XmlObject mark : row.selectPath("declare namespace w='" + W + "' .//w:" + element)) {
				XmlCursor cursor = mark.newCursor();
				cursor.removeXml();
				cursor.close();
			}
		}
		CTTbl table = (CTTbl) getAncestor(row, CTTbl.class);
		CTRow newRow = table.insertNewTr(table.getTrList().indexOf(row) + 1);
		newRow.set(rowPattern);
		row = newRow;
	}

	public void endWorkingWithTable() {
		tableMode = false;
		row = null;
	}

	/**
	 * The printer for printAndForget; by default the system's default printer.
	 */
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public void printAndForget() {
		printAndForget(1);
	}

	/**
	 * Closes the document and prints it at exec. Without an open document nothing happens.
	 */
	public void printAndForget(int copies) {
		Job job = closeToJob();
		if (job != null) {
			job.copies = copies;
		}
	}

	/**
	 * Closes the document and exports it at exec to the PDF file.
	 */
	public void exportDocumentAsPdfAndClose(String pdfPath) {
		Job job = closeToJob();
		if (job != null) {
			job.pdfPath = pdfPath;
		}
	}

	public void exec() {
		exec(false);
	}

	/**
	 * Saves the open document, makes the PDFs, prints and shows the documents. Without waitFor
	 * this runs in the background. Failures are logged.
	 */
	public void exec(boolean waitFor) {
		try {
			saveOpenDocument();
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
		final List<Job> todo = new ArrayList<Job>(jobs);
		final List<File> done = new ArrayList<File>(documents);
		final File folder = workFolder;
		jobs.clear();
		documents.clear();
		workFolder = null;
		Runnable runnable = new Runnable() {
			public void run() {
				if (!todo.isEmpty()) {
					runJobs(todo, folder);
				}
				if (!done.isEmpty()) {
					showDocuments(done);
				}
			}
		};
		if (waitFor) {
			runnable.run();
		} else {
			new Thread(runnable, "WordProcessing").start();
		}
	}

	private CTBookmark findBookmark(String name) {
		if (document == null) {
			return null;
		}
		List<XmlObject> scopes = new ArrayList<XmlObject>();
		if (row != null) {
			scopes.add(row);
		} else {
			scopes.add(document.getDocument().getBody());
			for (XWPFHeader header : document.getHeaderList()) {
				scopes.add(header._getHdrFtr());
			}
			for (XWPFFooter footer : document.getFooterList()) {
				scopes.add(footer._getHdrFtr());
			}
		}
		for (XmlObject scope : scopes) {
			for (XmlObject found : scope.selectPath("declare namespace w='" + W + "' .//w:bookmarkStart")) {
				CTBookmark bookmark = (CTBookmark) found;
				if (name.equalsIgnoreCase(bookmark.getName()) && getAncestor(bookmark, CTP.class) != null) {
					return bookmark;
				}
			}
		}
		return null;
	}

	private static boolean isBookmarkEnd(XmlCursor cursor, CTBookmark start) {
		return "bookmarkEnd".equals(cursor.getName().getLocalPart())
				&& start.getId().equals(((CTMarkupRange) cursor.getObject()).getId());
	}

	private static XmlObject getAncestor(XmlObject object, Class<?> type) {
		XmlCursor cursor = object.newCursor();
		try {
			while (cursor.toParent()) {
				if (type.isInstance(cursor.getObject())) {
					return cursor.getObject();
				}
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	private void saveOpenDocument() throws IOException {
		if (document != null) {
			File folder = new File(dataFolder);
			folder.mkdirs();
			documents.add(save(folder));
		}
	}

	private Job closeToJob() {
		if (document == null) {
			return null;
		}
		try {
			if (workFolder == null) {
				workFolder = Files.createTempDirectory("wordprocessing").toFile();
			}
			Job job = new Job();
			job.docx = save(workFolder);
			jobs.add(job);
			return job;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private File save(File folder) throws IOException {
		File file = File.createTempFile(documentName + "_", ".docx", folder);
		try (OutputStream out = new FileOutputStream(file)) {
			document.write(out);
		} finally {
			document.close();
			document = null;
			endWorkingWithTable();
		}
		return file;
	}

	/**
	 * One soffice call makes all PDFs in the work folder; they are then moved or printed. The calls
	 * take turns, since soffice hands a second call on the same profile to the first.
	 */
	private void runJobs(List<Job> todo, File folder) {
		synchronized (AbstractWordProcessing.class) {
			runJobsInTurn(todo, folder);
		}
	}

	private void runJobsInTurn(List<Job> todo, File folder) {
		List<String> command = new ArrayList<String>();
		command.add("soffice");
		command.add("-env:UserInstallation=" + new File(System.getProperty("java.io.tmpdir"), "wordprocessing-soffice").toURI());
		command.add("--headless");
		command.add("--convert-to");
		command.add("pdf");
		command.add("--outdir");
		command.add(folder.getPath());
		for (Job job : todo) {
			command.add(job.docx.getPath());
		}
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(new File(folder, "soffice.log")).start();
			if (!process.waitFor(60 + 10 * todo.size(), TimeUnit.SECONDS)) {
				process.destroyForcibly();
				throw new IOException("soffice did not finish the conversion to PDF");
			}
			for (Job job : todo) {
				File pdf = new File(folder, FilenameUtils.getBaseName(job.docx.getName()) + ".pdf");
				if (!pdf.exists()) {
					throw new IOException("soffice made no PDF of " + job.docx + ": " + FileUtils.readFileToString(new File(folder, "soffice.log"), "UTF-8"));
				}
				if (job.pdfPath != null) {
					File target = new File(job.pdfPath).getAbsoluteFile();
					target.getParentFile().mkdirs();
					Files.move(pdf.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} else {
					print(pdf, job.copies);
				}
			}
		} catch (Exception e) {
			Logger.getInstance().error(getClass(), e);
		} finally {
			FileUtils.deleteQuietly(folder);
		}
	}

	private void print(File pdf, int copies) throws Exception {
		try (PDDocument pdDocument = PDDocument.load(pdf)) {
			PrinterJob printerJob = PrinterJob.getPrinterJob();
			for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
				if (service.getName().equalsIgnoreCase(printerName)) {
					printerJob.setPrintService(service);
				}
			}
			printerJob.setJobName(pdf.getName());
			printerJob.setPageable(new PDFPageable(pdDocument));
			printerJob.setCopies(copies);
			printerJob.print();
		}
	}
}
