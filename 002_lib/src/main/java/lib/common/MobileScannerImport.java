package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleProcess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import lib.data.DoLeser;

/**
 * Books the loan traffic that a mobile scanner recorded (Leihverkehr.csv): one scan a line, the
 * barcode first (further fields such as date and time are ignored). A reader's card starts his
 * loans: the media scanned after it are lent to him; media scanned before the first card are
 * returned. The bookings go through LendTransaction with its rules, as at the counter; what it
 * refuses becomes a failure of the result.
 */
public class MobileScannerImport extends InterruptibleProcess {

	public static class Result {
		public int importCount;
		public List<Failure> failures = new ArrayList<Failure>();

		public static class Failure {
			public String ausweisId;
			public String medienEtik;
			public String description;

			public Failure(String ausweisId, String medienEtik, String description) {
				this.ausweisId = ausweisId;
				this.medienEtik = medienEtik;
				this.description = description;
			}
		}
	}

	private final DesktopExtendedSessionResources esr;

	public MobileScannerImport(DesktopExtendedSessionResources esr) {
		super(esr);
		this.esr = esr;
	}

	/**
	 * @return null if the file holds scans, else the reason why it can't be imported
	 */
	public String checkFile(String path) {
		try {
			return readCodes(path).isEmpty() ? esr.getAppResStr("Keine_Daten") : null;
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
			return esr.getAppResStr("Datei_nicht_zugaenglich");
		}
	}

	public Result importFromTextFile(String path) {
		Result result = new Result();
		List<String> codes;
		try {
			codes = readCodes(path);
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
			result.failures.add(new Result.Failure("", "", esr.getAppResStr("Datei_nicht_zugaenglich")));
			return result;
		}
		LendTransaction lendTransaction = new LendTransaction(esr);
		DoLeser card = new DoLeser(esr);
		DoLeser reader = new DoLeser(esr);
		reader.newRow();
		String ausweisId = "";
		try {
			for (String code : codes) {
				if (!isToRun()) {
					break;
				}
				setStatusInformation(code);
				if (card.loadByBarcode(code)) {
					reader.load(card.getIdentifier());
					ausweisId = code;
					continue;
				}
				LendTransaction.BookResult bookResult = ausweisId.length() == 0
						? lendTransaction.returnMedia(reader, code, null, false, null)
						: lendTransaction.lend(reader, code, null, null);
				if (bookResult.booked) {
					result.importCount++;
				} else {
					result.failures.add(new Result.Failure(ausweisId, code, bookResult.message));
				}
			}
		} finally {
			lendTransaction.free();
			card.free();
			reader.free();
		}
		return result;
	}

	private static List<String> readCodes(String path) throws IOException {
		List<String> codes = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1)) {
			String code = line.split("[;,\t]", 2)[0].replace("\"", "").trim();
			if (code.length() > 0) {
				codes.add(code);
			}
		}
		return codes;
	}
}
