package lib.wui;

import de.lorvatra.wuic.ColumnDataListInlay;

import java.awt.Frame;

import lib.common.R;

/**
* This class represents the list frame for searching and selecting {@link lib.data.DoKata}s.
*/
public final class FrKataSl extends KataDataListFrame {

    /**
     * Getting the main instance of this class or creating if none already created.
     */
    public static FrKataSl getOrCreateMainInstance () {
        // The cast holds because the class passed is FrKataSl, so any instance created or found
        // for it has that type.
        return (FrKataSl) KataDataListFrame.getOrCreateMainInstance( FrKataSl.class );
    }
    
    /**
     * Creating a new frame for selcting {@link lib.data.DoKata}s.
     */
    public FrKataSl () {
        this( null );
    }
    
    /**
     * Creating a new frame for selcting {@link lib.data.DoKata}s, specifying the opening parent frame.
     *          @param ownerFrame the opening parent frame; may be <code>null</code>
     */
    public FrKataSl (Frame ownerFrame) {
        super( ownerFrame );
        setIconImages( new String[] {"mediaoverview.png","mediaoverview16.png"}, GlobalInWui.getInstance() );
        setTitle( R.getString("Katalog") );
    }
    
    /**
     * Called during construction; returns the inlay of {@link lib.wui.KataSearchListInlay}.
     */
	@Override
    protected ColumnDataListInlay createInlay () {
        // The search inlay gets this frame as its owner and is built during construction, before
        // the icon and title are set.
        return new KataSearchListInlay(this);
    }

}
