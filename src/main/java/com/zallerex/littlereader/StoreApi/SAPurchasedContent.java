/*
 * Carries the result of fetching one purchased item: a status code, display text for the status
 * and its button, and a list of links. The id goes to SAProductBase through either constructor,
 * and the rest arrives through the constructor or the setters. Status 0 is read as success by
 * statusIsOk.
 */
package com.zallerex.littlereader.StoreApi;

import java.util.ArrayList;

public class SAPurchasedContent extends SAProductBase {
    public int getStatus() {
        return _status;
    }

    public void setStatus(int _status) {
        this._status = _status;
    }

    public ArrayList<String> getLinks() {
        return _links;
    }

    public void setLinks(ArrayList<String> _links) {
        this._links = _links;
    }

    int _status;

    public String getStatusInfo() {
        return _statusInfo;
    }

    public void setStatusInfo(String _statusInfo) {
        this._statusInfo = _statusInfo;
    }

    public String getStatusButtonTitle() {
        return _statusButtonTitle;
    }

    public void setStatusButtonTitle(String _statusButtonTitle) {
        this._statusButtonTitle = _statusButtonTitle;
    }

    public String getStatusButtonUrl() {
        return _statusButtonUrl;
    }

    public void setStatusButtonUrl(String _statusButtonUrl) {
        this._statusButtonUrl = _statusButtonUrl;
    }

    String _statusInfo;
    String _statusButtonTitle;
    String _statusButtonUrl;
    ArrayList<String> _links;

    public boolean statusIsOk(){
        // Only zero counts as OK; any other value, negative or positive, is a failure.
        return _status == 0;
    }

    public SAPurchasedContent( String contentId, ArrayList<String> links, int status){
        super(contentId);
        _links = links;
        _status = status;
    }
    /**
     * Leaves the links null and the status at its default 0, so statusIsOk returns true until
     * setStatus is called.
     */
    public SAPurchasedContent(String contentId ){
        super(contentId);
    }
}
