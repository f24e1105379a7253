/*
 * Builds an Environment from an environment config XML through SAX callbacks. startDocument
 * creates the Environment. startElement opens a group such as ServerURL with a fresh list and
 * records it as the parent. characters turns the text of a known entry tag (DEV, FAT-APT, FAT-OP,
 * FAT-PMS, FAT-INF, PRE, PRD) into an EnvConfing. endElement adds that entry to the open group's
 * list, or on a group's end tag hands the whole list to the Environment. The fields carry state
 * between callbacks, so one instance parses one document at a time and getEnvironment is read once
 * parsing ends.
 */
package com.belnovel.pms.base.environment;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxEnvConfigXml extends DefaultHandler {

    /**
     * Created in startDocument, so it is null until a parse begins; each group list is set on it
     * when that group's end tag is read.
     */
    private Environment environment;
    /**
     * One list per group tag; startElement replaces the list on each start tag, so a group that
     * appears twice keeps only the entries of its last occurrence.
     */
    private ArrayList<EnvConfing> mainServerURLs;
    private ArrayList<EnvConfing> h5ServerURLs;
    private ArrayList<EnvConfing> serverURLs;
    private ArrayList<EnvConfing> imageURLs;
    private ArrayList<EnvConfing> securityURLs;
    private ArrayList<EnvConfing> messageCollectorServerURLs;

    /**
     * Text of the Environment element, passed to the Environment when that element ends.
     */
    private String currEnvironment;
    /**
     * Name of the element whose text is being read; it is null from an end tag until the next
     * start tag.
     */
    private String tagName;
    /**
     * Group whose entries are being collected, or null outside any group; it decides which list a
     * finished entry joins.
     */
    private String parentTagName;
    /**
     * Entry built from the current element's text; it is reset to null at every start tag, so an
     * entry tag without text adds nothing.
     */
    private EnvConfing tempEnvConfing;
    /**
     * Collects one element's text across several characters calls and is cleared at every start
     * tag.
     */
    private StringBuilder text = new StringBuilder();

    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public void startDocument() throws SAXException {
        this.environment = new Environment();
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // tagName is null after every end tag, so text between elements is ignored. An element's
        // text may come in several calls, so data is all of it so far.
        if (tagName != null) {
            String data = text.append(ch, start, length).toString();
            // Each call rebuilds the entry from all the text so far, so the last call leaves the
            // full value; text of other tags is gathered but not used.
            if (tagName.equals("Environment")) {
                currEnvironment = data;
            } else if (tagName.equals("DEV")) {
                tempEnvConfing = new EnvConfing();
                tempEnvConfing.configTitle = "DEV";
                tempEnvConfing.configValue = data;
            } else if (tagName.equals("FAT-APT")) {
                tempEnvConfing = new EnvConfing();
                tempEnvConfing.configTitle = "FAT-APT";
                tempEnvConfing.configValue = data;
            } else if (tagName.equals("FAT-OP")) {
                tempEnvConfing = new EnvConfing();
                tempEnvConfing.configTitle = "FAT-OP";
                tempEnvConfing.configValue = data;
            } else if (tagName.equals("FAT-PMS")) {
                tempEnvConfing = new EnvConfing();
                tempEnvConfing.configTitle = "FAT-PMS";
                tempEnvConfing.configValue = data;
            } else if (tagName.equals("FAT-INF")) {
                tempEnvConfing = new EnvConfing();
                tempEnvConfing.configTitle = "FAT-INF";
                tempEnvConfing.configValue = data;
            } else if (tagName.equals("PRE")) {
                tempEnvConfing = new EnvConfing();
                tempEnvConfing.configTitle = "PRE";
                tempEnvConfing.configValue = data;
            } else if (tagName.equals("PRD")) {
                tempEnvConfing = new EnvConfing();
                tempEnvConfing.configTitle = "PRD";
                tempEnvConfing.configValue = data;
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Names are matched on localName, which a SAX parser may leave empty when namespace
        // processing is off. Example: <ServerURL><DEV>x</DEV></ServerURL> leaves serverURLs
        // holding one entry titled DEV with value x.
        if (localName.equals("Environment")) {
            this.parentTagName = localName;
        } else if (localName.equals("ServerURL")) {
            this.serverURLs = new ArrayList<EnvConfing>();
            this.parentTagName = localName;
        } else if (localName.equals("SecurityURL")) {
            this.securityURLs = new ArrayList<EnvConfing>();
            this.parentTagName = localName;
        } else if (localName.equals("ImageURL")) {
            this.imageURLs = new ArrayList<EnvConfing>();
            this.parentTagName = localName;
        } else if (localName.equals("MessageCollectorServerURL")) {
            this.messageCollectorServerURLs = new ArrayList<EnvConfing>();
            this.parentTagName = localName;
        } else if (localName.equals("MainServerURL")) {
            this.mainServerURLs = new ArrayList<EnvConfing>();
            this.parentTagName = localName;
        } else if (localName.equals("H5ServerURL")) {
            this.h5ServerURLs = new ArrayList<EnvConfing>();
            this.parentTagName = localName;
        }
        // This runs for every element, group or entry, so each element starts with an empty text
        // buffer and no pending entry.
        tagName = localName;
        text.setLength(0);
        tempEnvConfing = null;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("Environment")) {
            environment.setCurrEnvironment(currEnvironment);
            this.parentTagName = null;
        } else if (localName.equals("ServerURL")) {
            environment.setServerURLs(serverURLs);
            this.parentTagName = null;
        } else if (localName.equals("SecurityURL")) {
            environment.setSecurityURLs(securityURLs);
            this.parentTagName = null;
        } else if (localName.equals("ImageURL")) {
            environment.setImageURLs(imageURLs);
            this.parentTagName = null;
        } else if (localName.equals("MessageCollectorServerURL")) {
            environment.setMessageCollectorServerURLs(messageCollectorServerURLs);
            this.parentTagName = null;
        } else if (localName.equals("MainServerURL")) {
            environment.setMainServerURLs(mainServerURLs);
            this.parentTagName = null;
        } else if (localName.equals("H5ServerURL")) {
            environment.setH5ServerURLs(h5ServerURLs);
            this.parentTagName = null;
        } else {
            // Any other closing tag is taken as the end of an entry. The entry built from its text
            // is added to the list of the group that is open; an empty or unknown one adds nothing.
            if (this.parentTagName != null && tempEnvConfing != null) {
                if (this.parentTagName.equals("ServerURL")) {
                    serverURLs.add(tempEnvConfing);
                } else if (this.parentTagName.equals("SecurityURL")) {
                    securityURLs.add(tempEnvConfing);
                } else if (this.parentTagName.equals("ImageURL")) {
                    imageURLs.add(tempEnvConfing);
                } else if (this.parentTagName.equals("MessageCollectorServerURL")) {
                    messageCollectorServerURLs.add(tempEnvConfing);
                } else if (this.parentTagName.equals("MainServerURL")) {
                    mainServerURLs.add(tempEnvConfing);
                } else if (this.parentTagName.equals("H5ServerURL")) {
                    h5ServerURLs.add(tempEnvConfing);
                }
            }
        }
        // Text that follows, such as whitespace before the next tag, is then skipped by characters
        // instead of being added to the closed element.
        tagName = null;
    }
}
