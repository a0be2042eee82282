package com.nd.smartcan.appfactory.container;

import android.app.Application;

public class ContainerApplication extends Application {
}
