/*
 * Declares the application-level contract for reaching four services (Api, Nfc, Ble and Core),
 * each through one overload that takes a ServiceStateCallback and one no-argument getter.
 */
package com.callebex.sdk;

import com.callebex.sdk.service.Api;
import com.callebex.sdk.service.Ble;
import com.callebex.sdk.service.Core;
import com.callebex.sdk.service.Nfc;
import com.callebex.sdk.service.core.callback.ServiceStateCallback;

public interface ICalleBexApplication {

	void getApi(ServiceStateCallback callback);

	Api getApi();

	void getNfc(ServiceStateCallback callback);

	Nfc getNfc();

	void getBle(ServiceStateCallback callback);

	Ble getBle();

	void getCore(ServiceStateCallback callback);

	Core getCore();

	/**
	 * Takes a ServiceStateCallback of its own, apart from those passed to the per-service
	 * overloads above.
	 */
	void setOnListenService(ServiceStateCallback serviceCallback);
}
