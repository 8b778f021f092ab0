/*
 * Holds the fields of an update prompt and converts them to and from a compact JSON object with
 * short keys. One constructor takes the values directly; the other parses a JSON string and fills
 * either all fields or none. getJson writes back only the fields that are set, and returns an
 * empty string when _updateIsForce is null, so an instance whose parse failed serialises to
 * nothing.
 */
package com.zallerex.littlereader.help_classes;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ForceUpdateData {
	
	private Boolean _updateIsForce;
	private StoreCommon.EServerButtonStatus _updateBtnType;
	
	private String _updateHeader;//update header text
	private String _updateMessage;//update body text
	private String _updateBtnTxt;//update button
	private String _updateUrl;//update link
	
	private String _updateDetails;//update link for details info
	
	private String _versionBeforeUpdate;
	
	public ForceUpdateData(Boolean updateIsForce,
			StoreCommon.EServerButtonStatus updateBtnType, String updateHeader,
			String updateMessage, String updateBtnTxt, String updateUrl,
			String updateDetails, String versionBeforeUpdate) {
		super();
		this._updateIsForce = updateIsForce;
		this._updateBtnType = updateBtnType;
		this._updateHeader = updateHeader;
		this._updateMessage = updateMessage;
		this._updateBtnTxt = updateBtnTxt;
		this._updateUrl = updateUrl;
		this._updateDetails = updateDetails;
		this._versionBeforeUpdate = versionBeforeUpdate;
	}
	
	public ForceUpdateData(String json) {
		//try to parse json
		JsonParser parser = new JsonParser();		
		// A JSON top level that is not an object leaves the instance empty.
		JsonElement parsed = parser.parse(json);
		// A JSON top level that is not an object leaves every field null.
		JsonObject jsonData = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
		if (jsonData == null) {
			return;
		}
		
		// Any missing key makes getAsJsonPrimitive return null, and the resulting exception resets
		// every field, so the result is all or nothing.
		try {
			_updateIsForce = jsonData.getAsJsonPrimitive("u_frc").getAsBoolean();
			// The server sends the button status as an integer; getJson writes the enum's value
			// field back under the same key.
			_updateBtnType = StoreCommon.EServerButtonStatus.fromInt(jsonData.getAsJsonPrimitive("u_bt").getAsInt());			
			_updateHeader = jsonData.getAsJsonPrimitive("u_hdr").getAsString();
			_updateMessage = jsonData.getAsJsonPrimitive("u_msg").getAsString();
			_updateBtnTxt = jsonData.getAsJsonPrimitive("u_btn_txt").getAsString();
			_updateUrl = jsonData.getAsJsonPrimitive("u_url").getAsString();
			_updateDetails = jsonData.getAsJsonPrimitive("u_dtls").getAsString();
			_versionBeforeUpdate = jsonData.getAsJsonPrimitive("u_ver_before").getAsString();
		} catch (Exception e) {
			_updateIsForce = null;
			_updateBtnType = null;
			_updateHeader = null;
			_updateMessage = null;
			_updateBtnTxt = null;
			_updateUrl = null;
			_updateDetails = null;
			_versionBeforeUpdate = null;
		}		
	}
	
    public String getJson() {
    	// A null force flag marks an empty instance, and that produces an empty string rather than
    	// an object.
    	if (_updateIsForce == null) return "";
    	
        JsonObject addObj = new JsonObject();
        addObj.addProperty("u_frc", _updateIsForce);
        // Fields left null are omitted, and because the parsing constructor needs every key, such
        // output parses back into an empty instance.
        if (_updateBtnType != null){
        	addObj.addProperty("u_bt", _updateBtnType.value);
        }
        if (_updateHeader != null){
        	addObj.addProperty("u_hdr", _updateHeader);
        }
        if (_updateMessage != null){
        	addObj.addProperty("u_msg", _updateMessage);
        }
        if (_updateBtnTxt != null){
        	addObj.addProperty("u_btn_txt", _updateBtnTxt);
        }
        if (_updateUrl != null){
        	addObj.addProperty("u_url", _updateUrl);
        }        
        if (_updateDetails != null){
        	addObj.addProperty("u_dtls", _updateDetails);
        }
        if (_versionBeforeUpdate != null){
        	addObj.addProperty("u_ver_before", _versionBeforeUpdate);
        }        
        
        try {
            return new Gson().toJson(addObj);
        } catch (Exception e) {}
        return "";
    }	
	
	public Boolean getUpdateIsForce() {
		return _updateIsForce;
	}
	public StoreCommon.EServerButtonStatus getUpdateBtnType() {
		return _updateBtnType;
	}
	public String getUpdateHeader() {
		return _updateHeader;
	}
	public String getUpdateMessage() {
		return _updateMessage;
	}
	public String getUpdateBtnTxt() {
		return _updateBtnTxt;
	}
	public String getUpdateUrl() {
		return _updateUrl;
	}
	public String getUpdateDetails() {
		return _updateDetails;
	}
	public String getVersionBeforeUpdate() {
		return _versionBeforeUpdate;
	}
	
}
