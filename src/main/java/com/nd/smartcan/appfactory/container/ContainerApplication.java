/*
 * Starts the program: it registers itself as the source of the component list, then inits
 * AppFactory with the list parsed from the components asset.
 */
package com.nd.smartcan.appfactory.container;

import android.app.Application;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.AppFactoryConfig;
import com.nd.smartcan.appfactory.businessInterface.IComponentEntryInterface;
import com.nd.smartcan.appfactory.component.ComponentEntry;
import com.nd.smartcan.appfactory.utils.IComponentParser;
import com.nd.smartcan.appfactory.utils.JsonComponentParserImp;

import java.util.List;

/**
 * The program's start: inits AppFactory with the component list of assets/app_factory/app/components.json.
 */
public class ContainerApplication extends Application implements IComponentEntryInterface {
	private static final String COMPONENTS = "app_factory/app/components.json";

	@Override
	public void onCreate() {
		super.onCreate();
		// This is given before init so that later reloads, such as after a language change, can
		// ask this application for the list again.
		AppFactory.instance().setComponentEntryInterface("ContainerApplication", this);
		AppFactory.instance().init(new AppFactoryConfig.Builder(this).build(), getComponentEntryList(null));
	}

	@Override
	public List<ComponentEntry> getComponentEntryList(String env) {
		IComponentParser parser = new JsonComponentParserImp();
		// The env argument is ignored, so each call builds a new parser over the same asset
		// whatever language is asked for.
		parser.init(this, COMPONENTS, null);
		return parser.getComponentEntries();
	}
}
