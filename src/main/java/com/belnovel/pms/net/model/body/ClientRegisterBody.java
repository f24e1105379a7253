/*
 * Request body that describes the device for client registration: OS, maker, model, OS and app
 * versions, city code and free-form device info.
 */
package com.belnovel.pms.net.model.body;

public class ClientRegisterBody {

    public String os;
    public String deviceMfd;
    public String deviceModelId;
    public String lastOsVersion;
    public String lastCityCode;
    public String lastAppVersion;

    public String deviceInfo;

}
