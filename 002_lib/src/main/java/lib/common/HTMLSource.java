package lib.common;

import de.lorvatra.io.HTMLSourceStd;

public class HTMLSource extends HTMLSourceStd {
	public HTMLSource() {
		super(Parameter.getInstance().isProxyPortToUse(), 
				Parameter.getInstance().getProxyHost(), 
				Parameter.getInstance().getProxyPort(),
				Parameter.getInstance().getProxyUser(),
				Parameter.getInstance().getProxyPassword());
	}

}
