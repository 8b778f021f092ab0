/*
 * A video player widget that inflates a layout holding a sized surface and drives a media player
 * through a small state machine: Idle, Prepared, Started, Paused and Stopped. cmdOpenFile creates
 * and prepares the player, and cmdPlay starts it and attaches the surface. The other cmd methods
 * check the state before touching the player. A play request made before the surface exists is
 * remembered and replayed from surfaceCreated. While playing, a timer thread reports the position
 * to the listener every 50 ms, and video size changes are passed to the surface view for
 * measuring.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import com.zallerex.littlereader.media_player.AdvancedMediaPlayer;
import com.zallerex.littlereaderandroid.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Кастомный UI компонент видео плеера.
 */
public class AdvancedVideoView extends LinearLayout implements SurfaceHolder.Callback {
    /**
     * Delay in milliseconds between progress reports.
     */
    private final static int PROGRESS_INTERVAL = 50;
    /**
     * Top of the 0..100 volume scale used by cmdVolume.
     */
    private final static int MAX_VOLUME = 100;

    // Плеер
    private AdvancedMediaPlayer _mediaPlayer;

    // Текущий файл
    private String _currentFile;

    // Слушатель событий плеера
    private AdvancedVideoViewListener _listener;

    // Сервис рисующий изображение
    private AdvancedVideoSurfaceView _surfaceView;
    private SurfaceHolder _surfaceHolder;
    private boolean _isCreatedSurface;
    /**
     * Set by cmdPlay when no surface exists yet, and cleared by surfaceCreated when it replays the
     * play request.
     */
    private boolean _forcePlayWhenSurfaceCreated;

    // Таймер обновления прогресса
    private Timer _timerProgress;
    /**
     * Copied from PROGRESS_INTERVAL in init and used as the delay of each scheduled task.
     */
    private int _timerProgressInterval;

    // Состояние плеера
    private EState _state;

    public AdvancedVideoView(Context context) {
        super(context);

        // Must run before init, which reads the surface view found here.
        createLatout();
        init();
    }

    public AdvancedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        createLatout();
        init();
    }

    public AdvancedVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        createLatout();
        init();
    }

    private void createLatout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_advancedvideoview, this);

        // Сервис для отображения кадра видео
        _surfaceView = (AdvancedVideoSurfaceView) findViewById(R.id.pnlHoldVideo_AdvancedVideoView);
    }

    // Инициализация сервиса
    private void init() {
        _timerProgressInterval = PROGRESS_INTERVAL;

        _surfaceHolder = _surfaceView.getHolder();
        // The screen stays on while this surface is shown.
        _surfaceHolder.setKeepScreenOn(true);
        _surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registers this view so that surfaceCreated and surfaceDestroyed keep _isCreatedSurface
        // up to date.
        _surfaceHolder.addCallback(this);

        _state = EState.Idle;
    }

    /**
     * Открытие файла. При вызове сервис готовится к выполнению play-метода.
     *
     * @param file Путь к файлу
     */
    public void cmdOpenFile(String file) {
        _currentFile = file;

        try {
            // A new player is made on every call. The size listener is attached before prepare, so
            // it is in place when the player learns the video size.
            _mediaPlayer = new AdvancedMediaPlayer();
            _mediaPlayer.setOnVideoSizeChangedListener(_sizeChangedListener);
            _mediaPlayer.setDataSource(_currentFile);
            // prepare is synchronous. On any failure the exception is swallowed and the state
            // returns to Idle, so later commands do not use the unprepared player.
            _mediaPlayer.prepare();

            _state = EState.Prepared;
        } catch (Exception ex) {
            // TODO: Добавить обработку ошибки на невозможность чтения файла
            _state = EState.Idle;
        }
    }

    /**
     * Запуск воспроизведения.
     */
    public void cmdPlay() {
        // Without a surface nothing is started; the request is saved, and cmdPlay runs again from
        // surfaceCreated.
        if (_isCreatedSurface) {
            if ((_state == EState.Prepared) || (_state == EState.Paused) || (_state == EState.Started)
                    || (_state == EState.Stopped)) {
                // The player needs a fresh prepare after stop before it can start again. If that
                // prepare fails, the call returns and the state stays Stopped.
                if (_state == EState.Stopped) {
                    try {
                        _mediaPlayer.prepare();
                    } catch (Exception ex) {
                        return;
                    }
                }

                _state = EState.Started;

                _mediaPlayer.start();

                // Старт воспроизведения
                if (_listener != null)
                    _listener.OnStartPlay();

                // Таймер прогресса
                startProgressTimer();

                // The display is attached after start, on every play call.
                _mediaPlayer.setDisplay(_surfaceHolder);
            }
        } else {
            _forcePlayWhenSurfaceCreated = true;
        }
    }

    /**
     * Сброс видео на начальные настройки. Теперь нужно открывать файл заново и вызывать play.
     */
    public void cmdReset() {
        // In Idle there is no player to stop, so the call does nothing. Afterwards, cmdOpenFile is
        // required before playing again.
        if (_state != EState.Idle) {
            // Таймер прогрессе
            stopProgressTimer();

            // Остановка воспроизведения
            _mediaPlayer.stop();
            // Release frees the player's resources, and nulling the field keeps any later call
            // from reusing it.
            _mediaPlayer.release();
            _mediaPlayer = null;

            _currentFile = null;

            _state = EState.Idle;
        }
    }

    /**
     * Остановка плеера.
     */
    public void cmdStop() {
        if ((_state == EState.Prepared || _state == EState.Started || _state == EState.Paused)) {

            // Таймер прогресса
            stopProgressTimer();

            // Остановка воспроизведения
            _mediaPlayer.stop();

            _state = EState.Stopped;
        }
    }

    /**
     * Пауза плеера.
     */
    public void cmdPause() {
        // There is no state check here, so a player from cmdOpenFile must exist when this is
        // called.
        stopProgressTimer();

        _mediaPlayer.pause();

        _state = EState.Paused;
    }

    /**
     * Задать звук. Необходимо значение больше 0 и меньше 100.
     */
    public void cmdVolume(float volume) {
        // Maps the linear 0..100 scale onto a curve: 0 gives 0.0, 90 gives 1 - ln 10 / ln 100 =
        // 0.5, and 99 gives 1.0. As a result, half of the output range sits between 90 and 99.
        float logVolume = (float) (1 - (Math.log(MAX_VOLUME - volume) / Math.log(MAX_VOLUME)));

        _mediaPlayer.setVolume(logVolume, logVolume);
    }

    /**
     * Установка зацикливания.
     */
    public void cmdLoop(boolean loop) {
        if ((_state == EState.Prepared || _state == EState.Started || _state == EState.Paused || _state == EState.Stopped)) {

            // Установка зацикливания
            _mediaPlayer.setLooping(loop);
        }
    }

    /**
     * Запросить текущую позицию.
     */
    public int cmdGetCurrentPosition() {
        // Stopped is allowed here but not in cmdDuration or cmdSetPosition.
        if ((_state == EState.Prepared || _state == EState.Started || _state == EState.Paused || _state == EState.Stopped)) {

            // Позиция
            return _mediaPlayer.getCurrentPosition();
        } else {
            // In Idle there is no prepared player, so the position is reported as 0.
            return 0;
        }
    }

    /**
     * Запрос длины видео.
     */
    public int cmdDuration() {
        if ((_state == EState.Prepared || _state == EState.Started || _state == EState.Paused)) {

            // Длина видео
            return _mediaPlayer.getDuration();
        } else {
            // -1 marks that no duration is available, in Idle or Stopped.
            return -1;
        }
    }

    /**
     * Установка позиции.
     */
    public boolean cmdSetPosition(int time) {
        if ((_state == EState.Prepared || _state == EState.Started || _state == EState.Paused)) {

            // Позиция
            _mediaPlayer.seekTo(time);

            return true;
        }

        // false tells the caller that the seek was not made because of the current state.
        return false;
    }

    public void setListener(AdvancedVideoViewListener listener) {
        _listener = listener;
    }

    // Работа с таймером прогресса
    private void startProgressTimer() {
        // Creates a new Timer thread on each play. Its tasks run on that thread, not on the UI
        // thread, so the listener must switch threads before touching views.
        _timerProgress = new Timer("Timer test");

        startTimer();
    }

    // Создание события таймера
    private void startTimer() {
        // Each task schedules the next one under the same lock that stopProgressTimer takes. Once
        // the timer is cancelled and nulled, the chain ends at this null check instead of
        // scheduling on a cancelled Timer.
        synchronized (this) {
            if (_timerProgress != null) {
                _timerProgress.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (_listener != null)
                            _listener.OnProgressChanged(getArgs());

                        startTimer();
                    }
                }, _timerProgressInterval);
            }
        }
    }

    private void stopProgressTimer() {
        synchronized (this) {
            if (_timerProgress != null) {
                _timerProgress.cancel();
                _timerProgress = null;
            }
        }
    }

    // Подготовка аргументов для передачи слушателю
    private AdvancedVideoViewArgs getArgs() {
        AdvancedVideoViewArgs args = new AdvancedVideoViewArgs();

        // Reads the position on the timer thread at the moment of each report.
        args.setCurrentPosition(_mediaPlayer.getCurrentPosition());

        return args;
    }

    // Слушатель размера видео
    private MediaPlayer.OnVideoSizeChangedListener _sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Zero sizes are skipped, so an unknown size never sets a 0x0 buffer or measuring
            // ratio.
            if (mp.getVideoWidth() != 0 && mp.getVideoHeight() != 0) {
                _surfaceHolder.setFixedSize(_mediaPlayer.getVideoWidth(), _mediaPlayer.getVideoHeight());

                _surfaceView.setVideoSize(_mediaPlayer.getVideoWidth(),
                        _mediaPlayer.getVideoHeight());
            }
        }
    };

    // Surface callbacks
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // Replays a play request that was made while the surface did not exist.
        _isCreatedSurface = true;

        if (_forcePlayWhenSurfaceCreated) {
            _forcePlayWhenSurfaceCreated = false;

            cmdPlay();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Only the flag is cleared and playback is not stopped here; the next cmdPlay is deferred
        // until a new surface arrives.
        _isCreatedSurface = false;
    }

    // Interface
    public interface AdvancedVideoViewListener {
        /**
         * Обновление времени воспроизведения. Вызывается по таймеру прогресса.
         */
        void OnProgressChanged(AdvancedVideoViewArgs args);

        /**
         * Воспроизведение стартовало.
         */
        void OnStartPlay();
    }

    /**
     * Аргументы эвента AdvancedVideoViewListener#OnProgressChanged()
     */
    public class AdvancedVideoViewArgs {
        /**
         * The position as returned by the player's getCurrentPosition at report time.
         */
        private int _currentPosition;

        public void setCurrentPosition(int currentPosition) {
            _currentPosition = currentPosition;
        }

        public int getCurrentPosition() {
            return _currentPosition;
        }
    }

    /**
     * Список состояний.
     */
    private enum EState {
        /**
         * Idle is the state after construction, after cmdReset and after a failed cmdOpenFile.
         */
        Idle, Prepared, Started, Paused, Stopped
    }
}
