// Stand-in for Baidu location's com.baidu.location.BDAbstractLocationListener: only the members the app calls.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
