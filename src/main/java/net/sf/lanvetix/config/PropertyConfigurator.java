package net.sf.lanvetix.config;

import java.net.URL;

public class PropertyConfigurator implements LanvetixConfigurator {

	public PropertyConfigurator() {
	}

	@Override
	public void doConfigure(URL url, String string) {
		
	}

}
