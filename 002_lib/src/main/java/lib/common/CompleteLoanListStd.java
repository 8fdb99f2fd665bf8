/*
 * Abstract base for loan-list outputs: it holds the selection filters (loan group, courses, reader
 * group), the page-break flag and two column switches that subclasses read while writing the list.
 * The output folder is fixed to the user data directory at construction. set, showProlongation and
 * showLoanDate must be called before the run reads these fields.
 */
package lib.common;

import de.lorvatra.middle.FileOutputThread;

import lib.data.KursChoices;

public abstract class CompleteLoanListStd extends FileOutputThread
{
  protected ExtendedSessionResources extendedSessionResources;
  protected int auslGruNi;
  protected KursChoices kursChoices;
  protected int leserGruNi;
  protected boolean pageBreak;
  protected boolean showProlongation;
  protected boolean showLoanDate;

  public CompleteLoanListStd(ExtendedSessionResources sessionResources)
  {
    super(sessionResources);
    extendedSessionResources = sessionResources;
    setOutputFolder(Global.getPerpustakaanUserDataDir());
  }

  public void set(int auslGruNi, KursChoices kursChoices, int leserGruNi, boolean pageBreak)
  {
    this.auslGruNi = auslGruNi;
    this.kursChoices = kursChoices;
    this.kursChoices = kursChoices;
    this.leserGruNi = leserGruNi;
    this.pageBreak = pageBreak;
  }

  public void showProlongation(boolean showProlongation)
  {
    this.showProlongation = showProlongation;
  }

  public void showLoanDate(boolean showLoanDate)
  {
    this.showLoanDate = showLoanDate;
  }
}
