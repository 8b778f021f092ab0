/*
 * Background service that generates presentation frames on request and lets bound clients read the
 * results. onHandleIntent runs on the IntentService worker thread: for action GenerateFrames it
 * records the requested presentation type and runs the builder for it. getBuilder creates one
 * builder per type, a game builder for GAME and a regular builder for any other non-NONE type, and
 * caches it. The query methods use the builder of the most recently requested type and return
 * empty results while the type is NONE.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zallerex.littlereader.intents.IntentFrameBuilder;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.common.FrameBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFrameBuilder extends IntentService {

    // region Binder
    private IBinder mBinder = new FrameBuilderBinder();

    /**
     * Bound clients cast the IBinder returned by onBind to this class to reach the service
     * instance directly.
     */
    public class FrameBuilderBinder extends Binder {
        public ServiceFrameBuilder getServerInstance() {
            return ServiceFrameBuilder.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    // endregion

    private volatile PresentationInfo.EType _presentationType = PresentationInfo.EType.NONE;

    /**
     * Accessed only inside synchronized getBuilder; holds one builder per presentation type for as
     * long as the service object exists.
     */
    private final Map<PresentationInfo.EType, IFrameBuilder> _builders = new HashMap<>();

    public ServiceFrameBuilder() {
        super("LRFrameBuilderService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if("GenerateFrames".equals(intent.getAction())) {
            // Reset to NONE before the intent is parsed, so queries made in between get empty
            // results instead of the previous type's builder.
            _presentationType = PresentationInfo.EType.NONE;

            IntentFrameBuilder builder = new IntentFrameBuilder(intent);
            _presentationType = builder.getType();

            getBuilder().execute(builder);
        }
    }

    private synchronized IFrameBuilder getBuilder() {
        // The volatile type is read once, so the NONE check and the map lookup use the same value
        // even if onHandleIntent changes it meanwhile.
        PresentationInfo.EType type = _presentationType;
        if (type == PresentationInfo.EType.NONE) {
            return null;
        }
        if (!_builders.containsKey(type)) {
            FrameBuilder builder;
            switch (type) {
                case GAME:
                    builder = new FrameBuilderGame(this);
                    break;
                default:
                    builder = new FrameBuilderRegular(this);
                    break;
            }
            _builders.put(type, builder);
        }
        return _builders.get(type);
    }

    /**
     * Each query resolves the builder again, so its results follow the type of the latest request.
     */
    public FrameBase getFrame(int index) {
        IFrameBuilder builder = getBuilder();
        return builder != null ? builder.getByIndex(index) : null;
    }

    public List<FrameBase> getFrames() {
        IFrameBuilder builder = getBuilder();
        return builder != null ? builder.getCache() : new ArrayList<FrameBase>();
    }

    public boolean isBusy() {
        IFrameBuilder builder = getBuilder();
        return builder != null ? builder.isBusy() : false;
    }

    public void stopGeneration() {
        IFrameBuilder builder = getBuilder();
        if(builder != null) {
            builder.stopGeneration();
        }
    }

    public int getGeneratedFramesSize() {
        IFrameBuilder builder = getBuilder();
        return builder != null ? builder.size() : 0;
    }
}
