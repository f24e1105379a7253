package com.belnovel.pms.base.environment;

/**
 * One entry of a URL group: the environment title (DEV, FAT-*, PRE, PRD) and its address.
 */
public class EnvConfing {

    public String configTitle;
    public String configValue;

    public String getConfigTitle() {
        return configTitle;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
