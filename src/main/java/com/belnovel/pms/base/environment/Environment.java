/*
 * Holds the name of the current environment and, for each URL group, a list of EnvConfing entries.
 * Each getCurr method looks up the entry in its group whose title equals the current environment
 * and returns its address. A lookup throws NoSuchFieldException when no entry matches, so a caller
 * choosing between a configured and a built-in address must catch it.
 */
package com.belnovel.pms.base.environment;

import com.belnovel.pms.base.CommonConst;

import java.util.ArrayList;

/**
 * The current environment and, per URL group, one entry per environment, as read from
 * environment_config.xml. Unparsed, it is PRD with empty groups, so the app keeps its built-in
 * PRD addresses.
 */
public class Environment {

    /**
     * Matched against configTitle in curr, so it must be spelled exactly as the titles are.
     */
    private String currEnvironment = CommonConst.PRD;
    /**
     * Each setter replaces a whole list, and each getter returns the live list, so a caller that
     * edits it changes this object.
     */
    private ArrayList<EnvConfing> serverURLs = new ArrayList<>();
    private ArrayList<EnvConfing> securityURLs = new ArrayList<>();
    private ArrayList<EnvConfing> imageURLs = new ArrayList<>();
    private ArrayList<EnvConfing> messageCollectorServerURLs = new ArrayList<>();
    private ArrayList<EnvConfing> mainServerURLs = new ArrayList<>();
    private ArrayList<EnvConfing> h5ServerURLs = new ArrayList<>();

    public String getCurrEnvironment() {
        return currEnvironment;
    }

    public void setCurrEnvironment(String currEnvironment) {
        this.currEnvironment = currEnvironment;
    }

    public ArrayList<EnvConfing> getServerURLs() {
        return serverURLs;
    }

    public void setServerURLs(ArrayList<EnvConfing> serverURLs) {
        this.serverURLs = serverURLs;
    }

    public ArrayList<EnvConfing> getSecurityURLs() {
        return securityURLs;
    }

    public void setSecurityURLs(ArrayList<EnvConfing> securityURLs) {
        this.securityURLs = securityURLs;
    }

    public ArrayList<EnvConfing> getImageURLs() {
        return imageURLs;
    }

    public void setImageURLs(ArrayList<EnvConfing> imageURLs) {
        this.imageURLs = imageURLs;
    }

    public ArrayList<EnvConfing> getMessageCollectorServerURLs() {
        return messageCollectorServerURLs;
    }

    public void setMessageCollectorServerURLs(ArrayList<EnvConfing> messageCollectorServerURLs) {
        this.messageCollectorServerURLs = messageCollectorServerURLs;
    }

    public ArrayList<EnvConfing> getMainServerURLs() {
        return mainServerURLs;
    }

    public void setMainServerURLs(ArrayList<EnvConfing> mainServerURLs) {
        this.mainServerURLs = mainServerURLs;
    }

    public ArrayList<EnvConfing> getH5ServerURLs() {
        return h5ServerURLs;
    }

    public void setH5ServerURLs(ArrayList<EnvConfing> h5ServerURLs) {
        this.h5ServerURLs = h5ServerURLs;
    }

    /**
     * Each getCurr method delegates to curr with its own group.
     */
    public String getCurrServerURL() throws NoSuchFieldException {
        return curr(serverURLs);
    }

    public String getCurrSecurityURL() throws NoSuchFieldException {
        return curr(securityURLs);
    }

    public String getCurrImageURL() throws NoSuchFieldException {
        return curr(imageURLs);
    }

    public String getCurrMessageCollectorServerURL() throws NoSuchFieldException {
        return curr(messageCollectorServerURLs);
    }

    public String getCurrMainServerURL() throws NoSuchFieldException {
        return curr(mainServerURLs);
    }

    public String getCurrH5ServerURL() throws NoSuchFieldException {
        return curr(h5ServerURLs);
    }

    /**
     * The address of the current environment in the group; throws when the group has none.
     */
    private String curr(ArrayList<EnvConfing> group) throws NoSuchFieldException {
        // A group set to null is treated like an empty one and ends in the exception.
        if (group != null) {
            for (EnvConfing envConfing : group) {
                // The first entry with an exactly equal title wins, e.g. current "PRE" over titles
                // DEV, PRE, PRD returns the second entry's value; a later duplicate title is never
                // read.
                if (envConfing.configTitle.equals(currEnvironment)) {
                    return envConfing.configValue;
                }
            }
        }
        // The environment name is the message, so a caller can see which environment had no
        // address.
        throw new NoSuchFieldException(currEnvironment);
    }
}
