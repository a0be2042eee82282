package com.nd.smartcan.appfactory.dataProvider;

import com.nd.smartcan.appfactory.dataProvider.outInterface.IDataCenter;

/**
 * Holds no data: nothing in this app stores into the data centre.
 */
public class DataCenterImp implements IDataCenter {

	public void onDestroy() {
	}
}
