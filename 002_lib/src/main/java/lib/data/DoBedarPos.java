/*
 * Maps rows of table BedarPos, each tying a demand plan number, a lending group and a catalogue
 * entry to a usage period and a purchase flag. The static attribute and index arrays describe the
 * columns and keys to DataObject, and load and the delete helpers work against them.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;

import java.sql.Connection;

import lib.common.ExtendedDataObjectConstructionDetails;
import lib.common.Global;

public class DoBedarPos extends DataObject
{
	public static final String TABLE_NAME= "BedarPos"; //$NON-NLS-1$

	public static final AbstractAttribute[] attributes= new AbstractAttribute[]
	{
		new NumericAttribute("Lfd. Nr der Bedarfsplanung", "BedarfPlNi"), //$NON-NLS-1$ //$NON-NLS-2$
		A.KATALOG_NI,
		A.AUSLGRUNI,
		A.NUTZUNGSDAUER,
		new BooleanAttribute("Kauf-Vermerk", "KaufVerm") //$NON-NLS-1$ //$NON-NLS-2$
	};

	/**
	 * The first index lists BedarfPlNi, AuslGruNi and KatalogNi; the second holds the same columns
	 * in reverse order.
	 */
	public static final Index[] indices= new Index[]
	{
		new Index
		(
			new IndexItem[]
			{
				new IndexItem("BedarfPlNi"), //$NON-NLS-1$
				new IndexItem(A.AUSLGRUNI),
				new IndexItem("KatalogNi") //$NON-NLS-1$
			},
			1
		),
		new Index
		(
			new IndexItem[]
			{
				new IndexItem("KatalogNi"), //$NON-NLS-1$
				new IndexItem(A.AUSLGRUNI),
				new IndexItem("BedarfPlNi") //$NON-NLS-1$
			},
			0
		)
	};

	/* Konstruktoren */
	
	public DoBedarPos()
	{
		super(Global.getInstance());
	}

	public DoBedarPos(ExtendedDataObjectConstructionDetails edocd)
	{
		super(edocd);
	}

	public DoBedarPos(DataObjectConstructionDetails dataObjectConstructionDetails)
	{
		super(dataObjectConstructionDetails);
	}

	public DoBedarPos(Connection connection)
	{
		super(connection);
	}

	@Override
	public String getTableName()
	{
		return TABLE_NAME;
	}

	@Override
	public AbstractAttribute[] getAttributes()
	{
		return attributes;
	}

	@Override
	public Index[] getIndices()
	{
		return indices;
	}

	/**
	 * Values go into the Identifier in plan, group, catalogue order, which is the column order of
	 * the first index.
	 */
	public boolean load(int bedarfPlNi, int auslGruNi, int katalogNi)
	{
		return load(new Identifier(new Object[]{Integer.valueOf(bedarfPlNi), Integer.valueOf(auslGruNi), Integer.valueOf(katalogNi)}));
	}

    /**
     * Removes every position of one plan; the number goes straight into the condition.
     */
    public boolean deleteAll(int bedarfPlNi)
    {
		return deleteFreeConditioned(new StringBuilder().append("BedarfPlNi = ").append(bedarfPlNi).toString()); //$NON-NLS-1$
    }

    /**
     * Works like deleteAll but is keyed on the lending group, and the result is discarded.
     */
    public void deleteAllForAuslGru(int auslGruNi)
    {
		deleteFreeConditioned(new StringBuilder().append("AuslGruNi = ").append(auslGruNi).toString()); //$NON-NLS-1$
    }
}
