/*
 * Base for builders that fill a shared list of frames from an IntentService and announce progress
 * by broadcast. A run resets the state through execute, marks itself busy with beginGenerate,
 * appends frames with addToCache and ends with endGenerate. stopGeneration only raises a flag that
 * the generating code can read through isBroken. The cache is guarded by locking the list itself,
 * so readers on other threads get single frames, sizes or copies.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.zallerex.littlereader.intents.IntentFrameBuilder;
import com.zallerex.littlereader.presentation_module.common.FrameBase;

import java.util.ArrayList;
import java.util.List;

public abstract class FrameBuilder implements IFrameBuilder {
    private final List<FrameBase> _cache;
    private final EBuilderType _type;
    private final IntentService _service;
    /**
     * Ensures the cache-ready broadcast goes out at most once between resets.
     */
    protected boolean _isSentMessageAboutCache = false;
    private volatile boolean _isBusy;
    private boolean _isBroken;

    protected FrameBuilder(IntentService service, EBuilderType type) {
        _cache = new ArrayList<>();
        _type = type;
        _service = service;
    }

    public EBuilderType getType() {
        return _type;
    }

    public boolean isBroken() {
        return _isBroken;
    }

    protected void beginGenerate() {

        _isBusy = true;
    }

    protected void endGenerate() {

        _isBusy = false;

        // If fewer frames than getCacheSize() were added, the cache-ready broadcast is sent here,
        // before the finished broadcast.
        if (!_isSentMessageAboutCache)
            sendMessageAboutGenerate();

        Intent intent = new Intent("BMFinishedGenerate");
        _service.sendBroadcast(intent);
    }

    public boolean isBusy() {
        return _isBusy;
    }

    public void reset() {
        _isSentMessageAboutCache = false;
        _isBroken = false;
        synchronized (_cache) {
            _cache.clear();
        }
    }

    private void sendMessageAboutGenerate() {
        _isSentMessageAboutCache = true;

        Log.i("FrameBuilder", "Generated cache frames");

        Intent intent = new Intent("BMGeneratedCache");
        _service.sendBroadcast(intent);
    }

    public FrameBase getByIndex(int index) {
        FrameBase result = null;

        synchronized (_cache) {
            try {
                // An index outside the list gives null rather than an exception.
                if (index >= 0 && index < _cache.size())
                    result = _cache.get(index);

            } catch (Exception ex) {
            }
        }

        return result;
    }

    protected abstract int getCacheSize();

    protected void addToCache(FrameLR frame) {
        addToCache(frame, false);
    }

    protected void addToCache(FrameLR frame, boolean isForceSend) {
        synchronized (_cache) {
            _cache.add(frame);

            // With a cache size of 5 the broadcast fires as the fifth frame is added; isForceSend
            // fires it on any add.
            if (!_isSentMessageAboutCache
                    && (_cache.size() == getCacheSize() || isForceSend))

                sendMessageAboutGenerate();
        }
    }

    public void execute(IntentFrameBuilder intentExtractor) {
        reset();
    }

    public List<FrameBase> getCache() {
        List<FrameBase> backResult;

        synchronized (_cache) {
            // Returns a copy so callers can iterate without holding the lock while frames are
            // still being added.
            backResult = new ArrayList<>(_cache);
        }

        return backResult;
    }

    public void stopGeneration() {
        _isBroken = true;
    }

    public int size() {
        synchronized (_cache) {
            return _cache.size();
        }
    }
}
