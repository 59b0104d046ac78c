package com.zalrevel.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's {@link Application}: holds the debug flag and the activities that are open,
 * so that an expired session can close them all.
 */
public class ZalrevelApplication extends Application {

    public static boolean debug = false;

    public static List<Activity> activeActivities = new ArrayList<>();

}
