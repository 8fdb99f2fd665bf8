/*
 * Describes the ZeitAbo table for the data-object layer, keyed by ISSN through its one index and
 * holding one further variable-length text column of size 254. The class only supplies the table
 * name, attributes and indices. The no-argument constructor delegates to another one with the
 * global instance, and all reading and writing comes from DataObject.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

public class DoZeitAbo extends DataObject {

    public final static String TABLE_NAME = "ZeitAbo";

    public final static AbstractAttribute[] attributes = {
            A.ISSN,
            new VarcharAttribute("....", "....", 254)
    };

    public final static Index[] indices = {
            new Index(new IndexItem[]{new IndexItem(A.ISSN)}, 1),
    };

    public DoZeitAbo() {
        this(Global.getInstance());
    }

    public DoZeitAbo(DataObjectConstructionDetails docd) {
        super(docd);
    }

    public DoZeitAbo(Connection connection) {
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

}
