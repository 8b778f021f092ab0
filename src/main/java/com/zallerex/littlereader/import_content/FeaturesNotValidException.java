/*
 * Unchecked exception that keeps the inserted features string and the allowed features number;
 * getMessage puts both after the base message, each on its own CRLF-led line.
 */
package com.zallerex.littlereader.import_content;

public class FeaturesNotValidException extends UnsupportedOperationException {
    private final long _allowedFeatures;
    private final String _features;

    public FeaturesNotValidException(String message, String features , long allowedFeatures) {
        super(message);
        this._features = features;
        this._allowedFeatures = allowedFeatures;
    }

    @Override
    public String getMessage() {
        return String.format("%s.\r\nCurrent supported features-%d.\r\nInserted features-%s", super.getMessage(), _allowedFeatures, _features);
    }
}
