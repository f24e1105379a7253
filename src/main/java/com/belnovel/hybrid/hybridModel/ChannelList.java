/*
 * RestFullApi response that carries updateChannelList, the list of Channel entries. Its toString
 * delegates to the parent, so the list is not printed.
 */
package com.belnovel.hybrid.hybridModel;

import com.belnovel.framework.net.http.v2.RestFullApi;

import java.util.ArrayList;

public class ChannelList extends RestFullApi {
    public ArrayList<Channel> updateChannelList;
    @Override
    public String toString() {
        return super.toString();
    }
}
