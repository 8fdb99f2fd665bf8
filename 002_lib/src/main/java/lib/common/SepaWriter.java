/*
 * Writes a SEPA direct-debit initiation file as text lines of XML in the ISO 20022 pain.008.003.02
 * layout to a UTF-8 file. The three writing methods must be called in order: outHeader, then out,
 * then close. Each one opens elements that the next one finishes. outHeader leaves PmtTpInf open,
 * out fills and closes it before adding the creditor block and one transaction, and close ends
 * PmtInf and the document. main shows this sequence with one sample transaction.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SepaWriter
{
	/**
	 * SEPA sequence type codes for the SeqTp element: FRST marks the first collection under a
	 * mandate and RCUR a recurring one.
	 */
	public static final String SEQUENCE_TYPE_FRST= "FRST";
	public static final String SEQUENCE_TYPE_RCUR= "RCUR";
	/**
	 * Gives ISO dates such as 2018-09-14. out uses it to format dates and main uses it to parse
	 * them.
	 */
	public static final SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Owned by this writer from construction until close() closes it.
	 */
	PrintWriter out;

	/**
	 * Opens the file for writing, creating it or emptying an existing one; a path that cannot be
	 * opened raises FileNotFoundException here.
	 */
	public SepaWriter(String fileName) throws FileNotFoundException, UnsupportedEncodingException
	{
		out=new PrintWriter(fileName, "UTF-8");
	}

	/**
	 * Writes the XML prolog, the group header and the start of PmtInf with payment method DD;
	 * counts and control sums are printed as given, e.g. 40959.76 becomes "40959.76".
	 */
	public void outHeader(String msgId, String creDtTm, int nbOfTxs,
			double ctrlSum, String nm, String pmtInfId, int pmtNbOfTxs, double pmtCtrlSum)
	{
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println(
				"<Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:pain.008.003.02\" "
				+"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+"xsi:schemaLocation=\"urn:iso:std:iso:20022:tech:xsd:pain.008.003.02 "
				+"pain.008.003.02.xsd\">");
		out.println("	<CstmrDrctDbtInitn>");
		out.println("		<GrpHdr>");
		out.println("			<MsgId>"+msgId+"</MsgId>");
		out.println("			<CreDtTm>"+creDtTm+"</CreDtTm>");
		out.println("			<NbOfTxs>"+Integer.toString(nbOfTxs)+"</NbOfTxs>");
		out.println("			<CtrlSum>"+Double.toString(ctrlSum)+"</CtrlSum>");
		out.println("			<InitgPty>");
		out.println("				<Nm>"+nm+"</Nm>");
		out.println("			</InitgPty>");
		out.println("		</GrpHdr>");
		out.println("		<PmtInf>");
		out.println("			<PmtInfId>"+pmtInfId+"</PmtInfId>");
		out.println("			<PmtMtd>DD</PmtMtd>");
		out.println("			<NbOfTxs>"+Integer.toString(pmtNbOfTxs)+"</NbOfTxs>");
		out.println("			<CtrlSum>"+pmtCtrlSum+"</CtrlSum>");
		// PmtTpInf is left open on purpose; out() writes its children and the closing tag.
		out.println("			<PmtTpInf>");
	}

	/**
	 * Writes the body of the still-open PmtTpInf, the collection date, creditor name, account and
	 * agent, and one DrctDbtTxInf; dates go through dateFormat.
	 */
	public void out(String seqTp, Date reqdColltnDt, String nm, String iban, String bic,
			double betrag,
			String mndtId, Date dtOfSgntr,
			String id, String dbtBic, String dbtNm, String dbtIban,
			String ustrd)
	{
		out.println("				<SvcLvl>");
		out.println("					<Cd>SEPA</Cd>");
		out.println("				</SvcLvl>");
		out.println("				<LclInstrm>");
		out.println("					<Cd>COR1</Cd>");
		out.println("				</LclInstrm>");
		out.println("				<SeqTp>"+seqTp+"</SeqTp>");
		// The closing PmtTpInf tag and ReqdColltnDt are printed on one output line.
		out.println("			</PmtTpInf>"
			+"			<ReqdColltnDt>"+dateFormat.format(reqdColltnDt)+"</ReqdColltnDt>");
		out.println("			<Cdtr>");
		out.println("				<Nm>"+nm+"</Nm>");
		out.println("			</Cdtr>");
		out.println("			<CdtrAcct>");
		out.println("				<Id>");
		out.println("					<IBAN>"+standardizeIBAN(iban)+"</IBAN>");
		out.println("				</Id>");
		out.println("			</CdtrAcct>");
		out.println("			<CdtrAgt>");
		out.println("				<FinInstnId>");
		out.println("					<BIC>"+bic+"</BIC>");
		out.println("				</FinInstnId>");
		out.println("			</CdtrAgt>");
		out.println("			<ChrgBr>SLEV</ChrgBr>");
		out.println("			<DrctDbtTxInf>");
		out.println("				<PmtId>");
		out.println("					<EndToEndId>CGE27313-17DTCV20180906110114904</EndToEndId>");
		out.println("				</PmtId>");
		// The amount comes from Double's string form, so 37.90 is written as "37.9".
		out.println("				<InstdAmt Ccy=\"EUR\">"+Double.valueOf(betrag)+"</InstdAmt>");
		out.println("				<DrctDbtTx>");
		out.println("					<MndtRltdInf>");
		out.println("						<MndtId>"+mndtId+"</MndtId>");
		out.println("						<DtOfSgntr>"+dateFormat.format(dtOfSgntr)+"</DtOfSgntr>");
		out.println("						<AmdmntInd>false</AmdmntInd>");
		out.println("					</MndtRltdInf>");
		out.println("					<CdtrSchmeId>");
		out.println("						<Id>");
		out.println("							<PrvtId>");
		out.println("								<Othr>");
		out.println("									<Id>"+id+"</Id>");
		out.println("									<SchmeNm>");
		out.println("										<Prtry>SEPA</Prtry>");
		out.println("									</SchmeNm>");
		out.println("								</Othr>");
		out.println("							</PrvtId>");
		out.println("						</Id>");
		out.println("					</CdtrSchmeId>");
		out.println("				</DrctDbtTx>");
		out.println("				<DbtrAgt>");
		out.println("					<FinInstnId>");
		out.println("						<BIC>"+dbtBic+"</BIC>");
		out.println("					</FinInstnId>");
		out.println("				</DbtrAgt>");
		out.println("				<Dbtr>");
		out.println("					<Nm>"+dbtNm+"</Nm>");
		out.println("				</Dbtr>");
		out.println("				<DbtrAcct>");
		out.println("					<Id>");
		out.println("						<IBAN>"+standardizeIBAN(dbtIban)+"</IBAN>");
		out.println("					</Id>");
		out.println("				</DbtrAcct>");
		out.println("				<RmtInf> ");
		out.println("					<Ustrd>"+ustrd+"</Ustrd>");
		out.println("				</RmtInf>");
		out.println("			</DrctDbtTxInf>");
	}

	/**
	 * Passes the IBAN through StringFunctions.replaceAll with a single blank as the pattern and an
	 * empty replacement, before both creditor and debtor IBANs are written.
	 */
	private String standardizeIBAN(String iban)
	{
		return StringFunctions.replaceAll(iban, " ", "");
	}

	/**
	 * Writes the closing tags for PmtInf, CstmrDrctDbtInitn and Document and then closes the
	 * PrintWriter; until this runs, the file is an unfinished document.
	 */
	public void close()
	{
		out.println("		</PmtInf>");
		out.println("	</CstmrDrctDbtInitn>");
		out.println("</Document>");
		out.close();
	}

	/**
	 * Builds a sample file with one recurring transaction; a ParseException from the date literals
	 * is logged and close() still runs, and the process exits with status 0.
	 */
	public static void main(String[] args)
	{
		try {
			final SepaWriter sepaWriter= new SepaWriter("C:\\temp\\sepa.xml");

			sepaWriter.outHeader("DTCV20180906110114871", "2018-09-06T11:01:14.871Z",
					1292, 40959.76, "ANNA BEISPIEL - SCHULBUCHKONTO",
					"DTCV20180906110114871", 1292, 40959.76);
			try {
				sepaWriter.out(SEQUENCE_TYPE_RCUR, dateFormat.parse("2018-09-14"),
						"ANNA BEISPIEL - SCHULBUCHKONTO", "DE00000000000000000000", "WELADED1ERK",
						37.90, 
						"27313-17", dateFormat.parse("2017-06-14"),
						"DE00ZZZ00000000000", "SOLADEST600", "Muster, Karl", "DE...",
						"ELTERNANTEIL LERNMITTEL SCHULJAHR 2018/19 (Name des Kindes)");
			} catch (final ParseException e) {
				Logger.getInstance().error(SepaWriter.class, e);
			}

			sepaWriter.close();
		} catch (final FileNotFoundException e) {
			Logger.getInstance().error(SepaWriter.class, e);
		} catch (final UnsupportedEncodingException e) {
			Logger.getInstance().error(SepaWriter.class, e);
		}
		
		System.exit(0);
	}
}
