package net.sf.lanvetix.config;

import java.net.URL;

public class DOMConfigurator implements LanvetixConfigurator {

	public DOMConfigurator() {
	}

	@Override
	public void doConfigure(URL url, String string) {
		
	}

}
