/*
 * Window for editing one demand plan for a subject area. load builds one block per catalog title
 * that has lending-group assignments. Each block holds a usage duration and purchase box per
 * group, reader counts for the group and its successor class, class-level subtotals and an order
 * quantity. The Pos objects in posis keep these widgets, so okButtonAction can write them back as
 * position and order rows. The running sums are fields shared between load and
 * outKlassenstufenSumme.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.StandardDecimalFormat;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.PropertyAdministration;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;

import lib.common.R;
import lib.data.A;
import lib.data.DoAuslGru;
import lib.data.DoBedarPos;
import lib.data.DoBedarfPl;
import lib.data.DoBestellP;
import lib.data.DoFachber;
import lib.data.DoKatAuslgru;
import lib.data.DoKata;
import lib.data.DoSperrKat;

public class FrBedarfPlDetails extends PropertyAdministration {

    /**
     * One catalog title with its norm price, its group rows, the order-quantity field and the
     * label showing price times quantity.
     */
    private class Pos {
	private int katalogNi;
	private double normPreis;

	private class Group {
	    private int klassenStufe;
	    private int auslGruNi;
	    MustIntField dauer = new MustIntField(2);
	    MustCheckBox kauf = new MustCheckBox("Kauf");

	    public Group() {
		dauer.setToolTipText("Nutzungsdauer");
		kauf.setToolTipText("Kauf statt Ausleihe");
	    }

	}

	private Vector<Group> groups = new Vector<Group>();
	MustIntField bestMenge = new MustIntField(4);
	/**
	 * Holds the quantity seen when the field got focus, so focusLost recomputes totals only after
	 * a real change.
	 */
	int bestMengGained;
	JLabel info = new JLabel();

	public Pos(int katalogNi, double normPreis) {
		this.katalogNi = katalogNi;
		this.normPreis = normPreis;
		bestMenge.addFocusListener(new FocusListener() {
		    public void focusGained(FocusEvent e) {
			bestMengGained = bestMenge.getIntValue();
		    }

		    public void focusLost(FocusEvent e) {
			if (bestMenge.getIntValue() != bestMengGained) {
			    computeInfo();
			    double sum = 0;
			    Iterator<Pos> it = posis.iterator();
			    while (it.hasNext()) {
				Pos pos = (Pos) it.next();
				// Sums price times quantity over all titles. For example, 12.5 × 4 plus 10 × 3
				// gives 80, which is shown in the title.
				sum += pos.normPreis * pos.bestMenge.getIntValue();
			    }
			    setTitle(doBedarfPl.getText("BedarfPlBz") + " / "
				    + StandardDecimalFormat.getInstance().format(sum) + " \u0080");
			}
		    }
		});
	}

	/**
	 * Returns this title's value and shows it in the label; 12.5 × 4 gives 50. load adds the
	 * returned values into the window total.
	 */
	public double computeInfo() {
	    double posValue = normPreis * bestMenge.getIntValue();
	    info.setText(StandardDecimalFormat.getInstance().format(posValue));
	    return posValue;
	}
    }

    private Vector<Pos> posis = new Vector<Pos>();
    private DoFachber doFachber = new DoFachber();
    private DoKata doKata = new DoKata(GlobalInWui.getInstance());
    private DoKatAuslgru doKatAuslgru = new DoKatAuslgru();
    private DoAuslGru doAuslGru = new DoAuslGru();
    private DoAuslGru doAuslGru2 = new DoAuslGru();
    private DoBedarfPl doBedarfPl = new DoBedarfPl();
    private DoBedarPos doBedarPos = new DoBedarPos();
    private DoBestellP doBestellP = new DoBestellP();
    private DoSperrKat doSperrKat = new DoSperrKat();
    private int bedarfPlNi;
    private int nachkommendeKlassenStufeMehrjaehrig;
    private int countLeserNachfolgeKlasse;
    /**
     * Starts below 1 and is set to -1 after each title, so the first group of a title never closes
     * a subtotal.
     */
    private int lastKlassenStufe = -2;
    private int sumKlassenstufe = 0;
    private int sumKlassenstufenNachfolger = 0;
    private int sumKlassenstufenNachfolgerMehrjaehrig;

    public static FrBedarfPlDetails getOrCreateMainInstance() {
	return (FrBedarfPlDetails) getOrCreateMainInstance(FrBedarfPlDetails.class);
    }

    public FrBedarfPlDetails() {
	creationEnding();
    }

    /**
     * Left empty so the base class does not pack on its own. load packs and enforces a minimum
     * size after the rows are built.
     */
    protected void packIfNotLaidOut() {
    }

    protected void load(Identifier bedarfPlIdent, int fachberNi) {

	newPanel();

	// Only titles of the subject area that have at least one KatAuslgru row are listed, in
	// SortFolge order.
	doKata.select("*",
		"FachberNi = " + fachberNi + " and KatalogNi in (select KatalogNi from KatAuslgru)",
		"SortFolge");

	posis.clear();

	while (doKata.nextRow()) {

	    int sumLeser = 0;
	    nachkommendeKlassenStufeMehrjaehrig = 0;

	    sumKlassenstufe = 0;
	    sumKlassenstufenNachfolger = 0;
	    sumKlassenstufenNachfolgerMehrjaehrig = 0;

	    Pos pos = new Pos(doKata.getIdentifyValueInt(), doKata.getDouble("NormPreis"));
	    posis.add(pos);

	    currentAttributeList.appendInfoLine(" ");
	    currentAttributeList.append("Titel", doKata.getRAKline1() + " / " + doKata.getText("ISBN"));
	    currentAttributeList.boldLastLine();

	    int sperrKatNi = doKata.getInt("SperrKatNi");
	    if (sperrKatNi > 0) {
		doSperrKat.load(sperrKatNi);
		currentAttributeList.append(R.getString("Sperrung"), doSperrKat.getText("SperrKatBz"));
	    }

	    currentAttributeList.append("Aktuell", doKata.getAmountOverview(GlobalInWui.getInstance())
		    + (doKata.getBoolean("Vergriffen") ? " - " + R.getString("vergriffen") + "!" : ""));

	    currentAttributeList.append("Zustand", doKata.getMedienZustaendeString());

	    // The lock is held from openQuery to closeQuery, so code locking the same object cannot
	    // use the cursor in between.
	    synchronized (doKatAuslgru) {
		doKatAuslgru.openQuery(" select * from KatAuslgru left join AuslGrupp on KatAuslgru.AuslGruNi = AuslGrupp.AuslGruNi where KatalogNi = "
			+ doKata.getIdentifyValueInt()
			+ " order by position, Klassenstu, AuslGruBz");

		while (doKatAuslgru.nextRow()) {
		    int auslGruNi = doKatAuslgru.getInt("AuslGruNi");
		    doAuslGru.load(auslGruNi);

		    int klassenStufe = doAuslGru.getKlassenStufe();

		    if (nachkommendeKlassenStufeMehrjaehrig == 0) {
			// Taken from the title's first group: a first class level of 5 gives 4.
			nachkommendeKlassenStufeMehrjaehrig = klassenStufe - 1;
		    }

		    // Must run before lastKlassenStufe is updated at the end of the loop, because
		    // outKlassenstufenSumme labels its line with the previous level.
		    if (klassenStufe != lastKlassenStufe && lastKlassenStufe > 0) {
			outKlassenstufenSumme();
			sumKlassenstufe = 0;
			sumKlassenstufenNachfolger = 0;
		    }

		    Pos.Group group = pos.new Group();
		    pos.groups.add(group);
		    group.klassenStufe = klassenStufe;
		    group.auslGruNi = doAuslGru.getIdentifyValueInt();

		    currentAttributeList.append(doAuslGru.getText("AuslGruBz"), group.dauer);
		    currentAttributeList.append(group.kauf);

		    countLeserNachfolgeKlasse = 0;
		    // When a successor class exists for the group's name, its reader count for this title
		    // is shown and summed too.
		    if (doAuslGru2.loadNachfolgeKlasseFuer(doAuslGru.getText("AuslGruBz"))) {
			countLeserNachfolgeKlasse = doKata.countLeser(doAuslGru2.getIdentifyValueInt());

		    }
		    int countLeser = doKata.countLeser(auslGruNi);

		    sumKlassenstufe += countLeser;
		    sumKlassenstufenNachfolger += countLeserNachfolgeKlasse;
		    sumLeser += countLeser;

		    String info = "  (derzeit " + countLeser + " Schüler";
		    if (countLeserNachfolgeKlasse > 0)
			info += " / nachfolgende " + doAuslGru2.getText("AuslGruBz") + " hat "
				+ countLeserNachfolgeKlasse + " Schüler";
		    info += ")";
		    currentAttributeList.append(info);

		    lastKlassenStufe = klassenStufe;
		}

		// Prints the subtotal for the title's last class level, which no level change has closed.
		if (lastKlassenStufe > 0) {
		    outKlassenstufenSumme();
		}

		doKatAuslgru.closeQuery();
	    }

	    currentAttributeList.append("Bestellmenge", pos.bestMenge);
	    currentAttributeList.append(" Wert: ");
	    currentAttributeList.append(pos.info);
	    currentAttributeList.append("\u0080");

	    // The shown difference is the multi-year successor sum minus the last level's count; for
	    // example, 30 - 25 = 5 pupils.
	    currentAttributeList.append("  (derzeit " + sumLeser + " Schüler" + " / Su. "
		    + nachkommendeKlassenStufeMehrjaehrig + " - Su. " + lastKlassenStufe + " = "
		    + (sumKlassenstufenNachfolgerMehrjaehrig - sumKlassenstufe) + " Schüler)");

	    lastKlassenStufe = -1;
	}

	// The title query is closed before doKata.load is reused below.
	doKata.closeQuery();

	double sum = 0;

	bedarfPlNi = bedarfPlIdent.getIntIdentifier();
	doBedarfPl.load(bedarfPlNi);

	Iterator<Pos> it = posis.iterator();
	while (it.hasNext()) {
	    Pos pos = (Pos) it.next();

	    // Quantities stay editable only while the plan's BearStatus text is "0".
	    pos.bestMenge.setEnabled("0".equals(doBedarfPl.getText("BearStatus")));

	    Iterator<Pos.Group> it2 = pos.groups.iterator();
	    while (it2.hasNext()) {
		Pos.Group group = (Pos.Group) it2.next();
		// An existing position row supplies the duration and purchase flag. Otherwise the purchase
		// box defaults to the title's NurKauf flag and the duration keeps its initial value.
		if (doBedarPos.load(bedarfPlNi, group.auslGruNi, pos.katalogNi)) {
		    group.dauer.setIntValue(doBedarPos.getInt(A.NUTZUNGSDAUER));
		    group.kauf.setSelected(doBedarPos.getBoolean("KaufVerm"));
		} else {
		    doKata.load(pos.katalogNi);
		    group.kauf.setSelected(doKata.getBoolean("NurKauf"));
		}
	    }

	    // Only titles with an order row get a quantity and add to the total.
	    if (doBestellP.load(bedarfPlNi, pos.katalogNi)) {
		pos.bestMenge.setIntValue(doBestellP.getInt("Menge"));
		sum += pos.computeInfo();
	    }

	}

	doFachber.load(fachberNi);

	setTitle(doBedarfPl.getText("BedarfPlBz") + " / " + doFachber.getText("FachberBz") + " / "
		+ StandardDecimalFormat.getInstance().format(sum) + " \u0080");

	// Packs only when the window is not laid out yet or is under 100 wide, then grows each side to
	// at least 200. For example, a packed 180 × 350 becomes 200 × 350.
	if (!isLaidOut() || getSize().width < 100) {
	    super.packIfNotLaidOut();
	    boolean isToExtend = false;
	    int width = getSize().width;
	    int height = getSize().height;

	    if (width < 200) {
		width = 200;
		isToExtend = true;
	    }
	    if (height < 200) {
		height = 200;
		isToExtend = true;
	    }

	    if (isToExtend) {
		setSize(width, height);
	    }

	}
    }

    /**
     * Prints the subtotal of lastKlassenStufe. Its successor count is added to the multi-year sum
     * only for the level just above nachkommendeKlassenStufeMehrjaehrig, which is level 5 when the
     * first level is 5.
     */
    private void outKlassenstufenSumme() {
	currentAttributeList.append("Klassenstufe  " + lastKlassenStufe,
		"derzeit " + Integer.toString(sumKlassenstufe) + " Schüler / nachfolgend "
			+ sumKlassenstufenNachfolger + " Schüler");
	if (lastKlassenStufe == nachkommendeKlassenStufeMehrjaehrig + 1) {
	    sumKlassenstufenNachfolgerMehrjaehrig += sumKlassenstufenNachfolger;
	}
    }

    /**
     * Writes every group row and order row back, creating missing rows keyed by plan, title and
     * group, then runs the base OK action.
     */
    protected boolean okButtonAction() {

	Iterator<Pos> it = posis.iterator();
	while (it.hasNext()) {
	    Pos pos = (Pos) it.next();
	    Iterator<Pos.Group> it2 = pos.groups.iterator();
	    while (it2.hasNext()) {
		Pos.Group group = (Pos.Group) it2.next();
		boolean exists = doBedarPos.load(bedarfPlNi, group.auslGruNi, pos.katalogNi);
		if (!exists) {
		    doBedarPos.newRow();
		    doBedarPos.setInt("BedarfPlNi", bedarfPlNi);
		    doBedarPos.setInt("KatalogNi", pos.katalogNi);
		    doBedarPos.setInt("AuslGruNi", group.auslGruNi);
		}
		doBedarPos.setInt("NutzDauer", group.dauer.getIntValue());
		doBedarPos.setBoolean("KaufVerm", group.kauf.isSelected());
		doBedarPos.save();
	    }

	    if (!doBestellP.load(bedarfPlNi, pos.katalogNi)) {
		doBestellP.newRow();
		doBestellP.setInt("BedarfPlNi", bedarfPlNi);
		doBestellP.setInt("KatalogNi", pos.katalogNi);
	    }

	    // The quantity is stored even when it is zero.
	    doBestellP.setInt("Menge", pos.bestMenge.getIntValue());
	    doBestellP.save();

	}

	return super.okButtonAction();

    }

    public boolean acceptsClosingDueToInactivity() {
	return true;
    }

    public boolean isClosingAllowed(int closeConfirmId) {
	return true;
    }

}
// End of FrBedarfPlDetails.java
