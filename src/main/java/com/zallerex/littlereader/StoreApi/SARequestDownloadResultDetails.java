package com.zallerex.littlereader.StoreApi;

/**
 * Response parameters for SARequestDownloadResult
 * @see SARequestDownloadResult
 */
public class SARequestDownloadResultDetails extends SAResponseBase {

    //#region Fields

    private int _status;
    private String _version;
    private String _time;

    //#endregion

    //#region Constructors


    public SARequestDownloadResultDetails(int stat, String ver, String time) {
        _status = stat;
        _version = ver;
        _time = time;
    }

    //#endregion

    //#region Public Properties

    /**
     * Status of the operation reported by the server
     */
    public int getStatus() {
        return _status;
    }
    public String getVersion() {
        return _version;
    }
    public String getTime() {
        return _time;
    }

    //#endregion
}
