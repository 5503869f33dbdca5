// Stand-in for the Baidu location SDK (a device location service not available here): receives
// the fixes a LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
