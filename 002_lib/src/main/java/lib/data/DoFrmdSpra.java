/*
 * Maps the foreign-language table: a short code, a description of up to 60 characters, four yes/no
 * flags and a sort position. A language can be loaded by its description. Before a language is
 * deleted, getDeletionHindrance searches readers and titles for its code and returns one hint per
 * kind of use found. The two data objects it needs are created on the first call and reused after
 * that.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.LoadableByDescription;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

/**
 * Foreign languages; GueltSpra1..4 tell for which of the four foreign-language positions a
 * language may be chosen.
 */
public final class DoFrmdSpra extends DataObject implements LoadableByDescription {
	public static final String TABLE_NAME = "FrmdSpra";

	/**
	 * Built on this object's connection at the first deletion check and kept for later checks.
	 */
	private DoLeser doLeserForUseCheck;
	private DoKata doKataForUseCheck;

	public static final AbstractAttribute[] attributes = {
		A.FRMDSPRAKB,
		new VarcharAttribute("Bezeichnung Fremdsprache", "FrmdSpraBz", 60),
		new BooleanAttribute("Gültig als Fremdsprache 1", "GueltSpra1"),
		new BooleanAttribute("Gültig als Fremdsprache 2", "GueltSpra2"),
		new BooleanAttribute("Gültig als Fremdsprache 3", "GueltSpra3"),
		new BooleanAttribute("Gültig als Fremdsprache 4", "GueltSpra4"),
		A.SORTPOS
	};

	/**
	 * The first index is on the code alone; the second orders languages by sort position, then by
	 * description.
	 */
	public static final Index[] indices = {
		new Index(new IndexItem[] { new IndexItem(A.FRMDSPRAKB) }, 1),
		new Index(new IndexItem[] { new IndexItem(A.SORTPOS), new IndexItem("FrmdSpraBz") }, 0)
	};

	public DoFrmdSpra() {
		this(Global.getInstance());
	}

	public DoFrmdSpra(DataObjectConstructionDetails dataObjectConstructionDetails) {
		super(dataObjectConstructionDetails);
	}

	public DoFrmdSpra(Connection connection) {
		super(connection);
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	public Index[] getIndices() {
		return indices;
	}

	/**
	 * Column used when a language is looked up by its description.
	 */
	public String getDescriptionColumnName() {
		return "FrmdSpraBz";
	}

	/**
	 * A language is in use while a reader or a title names it in one of the four positions.
	 */
	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hc = new HintContainer();
		if (doLeserForUseCheck == null) {
			register(doLeserForUseCheck = new DoLeser(getConnection()));
		}
		if (doKataForUseCheck == null) {
			register(doKataForUseCheck = new DoKata(getConnection()));
		}
		// The language code as text, compared with each of FrSpra1Id to FrSpra4Id.
		String kb = identifier.getStringIdentifier();
		for (int i = 1; i <= 4; i++) {
			// The loop stops at the first matching position, so readers add at most one hint. For
			// example, a code found in both FrSpra1Id and FrSpra3Id still gives a single reader
			// hint.
			if (doLeserForUseCheck.contains("FrSpra" + i + "Id", kb)) {
				hc.addHint(R.getString("Leser"));
				break;
			}
		}
		for (int i = 1; i <= 4; i++) {
			if (doKataForUseCheck.contains("FrSpra" + i + "Id", kb)) {
				hc.addHint(R.getString("Katalog"));
				break;
			}
		}
		// Empty when no reader and no title names the language in any of its four positions.
		return hc;
	}
}
