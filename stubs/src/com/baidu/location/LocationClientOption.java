// Stand-in for the Baidu location SDK (a device location service not available here): the request
// options. The stand-in client reports Android's last known fix as it is, so only the scan span
// has an effect; mode, coordinate type and address are accepted and ignored.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** Interval in ms between fixes while started; below 1000 means one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
