package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.SimpleDataListFrameForInlay;
import de.lorvatra.wuic.SimpleDataListInlay;

import java.awt.Frame;

/**
 * Search list frame for the program's users; its property administration is a new FrUserPr each
 * time one is created.
 */
public class FrUserSl extends SimpleDataListFrameForInlay {

	public static FrUserSl getOrCreateMainInstance() {
		return (FrUserSl) getOrCreateMainInstance(FrUserSl.class);
	}

	public FrUserSl() {
		this(null);
	}

	public FrUserSl(Frame ownerFrame) {
		super(ownerFrame);
	}

	protected SimpleDataListInlay createInlay() {
		return new UserSearchListInlay(this);
	}

	protected DataPropertyAdministration createPropertyAdministration() {
		return new FrUserPr();
	}

}
