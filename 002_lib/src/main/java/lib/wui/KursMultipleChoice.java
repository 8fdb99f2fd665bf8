/*
 * Builds a panel of check boxes, one per course of the given grade level, ordered by KursKb. Each
 * line also has a usage choice that appears only while its box is checked and that is shown only
 * when showNutzungDauer is set. Subclasses override isLinked and getNutzungsdauer to preselect
 * lines and durations. The select and get methods work on the lines built by the latest loadValue
 * call, and before the first call they do nothing or return empty vectors.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereConditionForPrepStmts;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import lib.common.R;
import lib.data.A;
import lib.data.DoKurse;

public class KursMultipleChoice extends AttributeList {

    /**
     * Text of the header label placed above the first course.
     */
    private String topText;
    /**
     * Controls whether the usage column, meaning its header and each line's choice, is added to
     * the panel.
     */
    private boolean showNutzungDauer;

    protected DoKurse doKurse;
    protected JPanel kursList;
    /**
     * Null until loadValue runs; each call replaces it together with kursList.
     */
    protected Vector<Line> lines;
    protected int administrationMode;

    /**
     * Ties a course identifier to its check box and usage choice; the choice is hidden at first
     * and then follows the box's checked state.
     */
    class Line {
        Identifier id;
        MustCheckBox check;
        NutzungsChoice choice;

        public Line(Identifier id, MustCheckBox check,
                NutzungsChoice nutzungChoice) {
            this.id = id;
            this.check = check;
            this.choice = nutzungChoice;
            choice.setVisible(false);
            check.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    choice.setVisible(check.isSelected());
                }
            });
        }

        public boolean isFilled() {
            return check.isSelected();
        }

        /**
         * True when either the box or the usage choice was changed since editing began.
         */
        boolean isModified() {
            if (check.isModified() || choice.isModified()) {
                return true;
            }
            return false;
        }
    }

    public KursMultipleChoice(DoKurse doKurse, String topText,
            boolean showNutzungDauer) {
        this.doKurse = doKurse;
        this.topText = topText;
        this.showNutzungDauer = showNutzungDauer;
    }

    /**
     * Rebuilds the panel from scratch. An empty klassenstu gives an empty panel and no lines, but
     * the filler label is still added.
     */
    public void loadValue(String klassenstu, int administrationMode) {
        this.administrationMode = administrationMode;

        lines = new Vector<Line>();

        kursList = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        kursList.setLayout(layout);

        int lastRow = 0;

        GridBagConstraints constr = new GridBagConstraints();
        // A label at grid cell 99/99 with weight 1 is added to this component, not to kursList, so
        // it takes up the spare space.
        constr.gridx = 99;
        constr.gridy = 99;
        constr.weightx = 1;
        constr.weighty = 1;
        add(new MustLabel(), constr);

        if (klassenstu.length() > 0) {
            // Locking doKurse stops other code that locks the same object from moving its cursor
            // between select and closeQuery.
            synchronized (doKurse) {
                WhereConditionForPrepStmts wc = new WhereConditionForPrepStmts(doKurse);
                wc.append(A.JAHRGANG, klassenstu);
                doKurse.select(wc, "KursKb");
                while (doKurse.nextRow()) {
                    // The header row is added only when the first course is found, so a grade
                    // level with no courses produces no header.
                    if (lastRow == 0) {
                        GridBagConstraints kursConstraints = new GridBagConstraints();
                        kursConstraints.gridx = 0;
                        kursConstraints.gridy = lastRow;
                        kursConstraints.gridwidth = 2;
                        kursConstraints.anchor = GridBagConstraints.WEST;
                        kursList.add(new MustLabel(topText + ":            "),
                                kursConstraints);

                        if (showNutzungDauer) {
                            GridBagConstraints usageConstraints = new GridBagConstraints();
                            usageConstraints.gridx = 2;
                            usageConstraints.gridy = lastRow;
                            usageConstraints.anchor = GridBagConstraints.WEST;
                            kursList.add(
                                    new JLabel(R.getString("Nutzung")),
                                    usageConstraints);
                        }

                        lastRow++;
                    }

                    Line line = new Line(doKurse.getIdentifier(),
                            new MustCheckBox(doKurse.getText("KursBez")),
                            new NutzungsChoice("<"
                                    + R.getString("Nutzung_wie_oben")
                                    + ">"));
                    lines.add(line);

                    // The usage duration is asked for only for linked courses; a duration of 0
                    // leaves the choice at its default.
                    boolean linked = isLinked(doKurse.getIdentifier());
                    line.check.setEditBeginSelected(linked);
                    int nutzungsDauer = 0;
                    if (linked) {
                        nutzungsDauer = getNutzungsdauer();
                    }
                    if (nutzungsDauer > 0) {
                        line.choice.setEditBeginSelected(nutzungsDauer);
                    }

                    // Each row puts the short course code in column 0, the box labelled with the
                    // course name in column 1 and, optionally, the usage choice in column 2.
                    GridBagConstraints labelConstraints = new GridBagConstraints();
                    labelConstraints.gridx = 0;
                    labelConstraints.gridy = lastRow;
                    GridBagConstraints constraints = new GridBagConstraints();
                    constraints.gridx = 1;
                    constraints.gridy = lastRow;
                    constraints.anchor = GridBagConstraints.NORTHWEST;
                    constraints.weightx = 1;
                    labelConstraints.anchor = GridBagConstraints.EAST;
                    labelConstraints.insets = new Insets(4, 4, 4, 0);
                    constraints.insets = new Insets(2, 0, 2, 0);
                    MustLabel attrLabel = new MustLabel(
                            doKurse.getText(A.KURS_KB));
                    kursList.add(attrLabel, labelConstraints);
                    kursList.add(line.check, constraints);

                    if (showNutzungDauer) {
                        GridBagConstraints choiceConstraints = new GridBagConstraints();
                        choiceConstraints.gridx = 2;
                        choiceConstraints.gridy = lastRow;
                        kursList.add(line.choice, choiceConstraints);
                    }

                    lastRow++;
                }
                doKurse.closeQuery();
            }
        }
    }

    public void setAdminstrationMode(int administrationMode) {
        this.administrationMode = administrationMode;
    }

    /**
     * Exclusive selection: checks the line whose identifier equals id and unchecks all others;
     * when nothing matches, every box is cleared.
     */
    public void setSelectedIdentifier(Identifier id) {
        if (lines == null) {
            return;
        }

        for (Line line : lines) {
            line.check.setSelected(line.id.equals(id));
        }
    }

    /**
     * Adds to the current selection and leaves other lines unchanged; it matches on the string
     * form of the identifier.
     */
    public void setSelectedItem(String kursKb) {
        if (lines == null) {
            return;
        }

        for (Line line : lines) {
            if (line.id.getStringIdentifier().equals(kursKb)) {
                line.check.setSelected(true);
            }
        }
    }

    /**
     * Default hooks: no course is linked and no duration is preset.
     */
    protected boolean isLinked(Identifier kursId) {
        return false;
    }

    protected int getNutzungsdauer() {
        return 0;
    }

    public JPanel getKursList() {
        return kursList;
    }

    /**
     * Returns the string identifiers of checked lines in display order, which is KursKb order.
     */
    public Vector<String> getSelectedItems() {
        Vector<String> items = new Vector<String>();

        if (lines == null) {
            return items;
        }

        for (Line line : lines) {
            if (line.check.isSelected()) {
                items.add(line.id.getStringIdentifier());
            }
        }

        return items;
    }

    public Vector<Identifier> getSelectedIdentifiers() {
        Vector<Identifier> ids = new Vector<Identifier>();

        if (lines == null) {
            return ids;
        }

        for (Line line : lines) {
            if (line.check.isSelected()) {
                ids.add(line.id);
            }
        }

        return ids;
    }

}
