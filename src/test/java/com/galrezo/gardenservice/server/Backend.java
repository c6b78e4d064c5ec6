package com.galrezo.gardenservice.server;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.http.WebServiceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** A test's own stand-in backend on a free port, the app (and its UnionPay order server) pointed at it, and preferences of this test's application. */
public class Backend extends ExternalResource {
	public StandInServer server;

	@Override
	protected void before() throws Exception {
		// GardenPreferences keeps the SharedPreferences of an earlier test's application in a static field
		ReflectionHelpers.setStaticField(GardenPreferences.class, "mSharedPreferences", null);
		server = new StandInServer(new File(StandInServer.DEFAULT_SEED));
		System.setProperty(WebServiceManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
		System.setProperty("uppay.server", System.getProperty(WebServiceManager.SERVER_PROPERTY));
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty(WebServiceManager.SERVER_PROPERTY);
		System.clearProperty("uppay.server");
	}
}
