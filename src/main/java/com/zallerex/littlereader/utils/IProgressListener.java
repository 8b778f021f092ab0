/*
 * Callback through which extraction reports a current progress value against a maximum.
 */
package com.zallerex.littlereader.utils;

public interface IProgressListener {
    void onProgressChanged(
            int max,
            int value);
}
