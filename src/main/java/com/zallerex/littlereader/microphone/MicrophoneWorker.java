/*
 * Captures 16-bit mono PCM from the microphone at 8000 Hz and passes each filled buffer to one
 * listener from a background thread. init() builds the AudioRecord and the shared sample buffer,
 * startRecording() starts capture, and startSampling() starts a thread that keeps reading while
 * _bRun is set. When that loop ends, the thread raises the dead flags, and restart() waits for
 * them before it rebuilds the recorder. dispose() clears _bRun, stops the recorder, joins the
 * sampling thread and then releases the recorder.
 */
package com.zallerex.littlereader.microphone;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicrophoneWorker {

    private static final int RATE_IN_HERTZ = 8000;

	// AUDIO variables

    private AudioRecord _audioRecord;
    private Thread _recordingThread;
    
    /**
     * Static, so every instance shares it. The same array is handed to the listener after every
     * read and is overwritten by the next read. Its length in shorts equals the byte count from
     * getMinBufferSize.
     */
    private static short [] _buffer; // used for data read from the audio interface

	private int _buffersizebytes;
	private IMicrophoneListener _listener;

    private int _mSamplesRead;
    
	// Flags
	private Boolean _bDead 					= false;
	/**
	 * Starts true, so isDead() reports true before any sampling thread has run, and restart() can
	 * proceed on its first call without waiting.
	 */
	private Boolean _bDead2 				= true;
	private Boolean _bSleep 				= false;
	/**
	 * Volatile because the sampling thread polls it while other threads change it through init(),
	 * setRun() and dispose().
	 */
	private volatile Boolean _bRun 			= false;
	
	public void setListener(IMicrophoneListener listener){
		_listener = listener;
	}
	
	public Boolean isDead(){
		return _bDead2; 
	}
	
	public Boolean getSleep(){
		return _bSleep; 
	}

	/**
	 * Creates the recorder only while _bRun is false, then sizes the buffer and sets _bRun so a
	 * later sampling loop will run.
	 */
	public boolean init() throws Exception{

		try{

            if (!_bRun){

                _audioRecord = new AudioRecord(
						MediaRecorder.AudioSource.MIC,
                        RATE_IN_HERTZ,  AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        AudioRecord.getMinBufferSize(RATE_IN_HERTZ,  AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT)); // buffer
                // A recorder that did not reach STATE_INITIALIZED still makes init return true,
                // but the buffer is not allocated and _bRun stays false.
                if (_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    return true;
                }
            }

		}
		catch (Exception e){
			// Any construction failure is rethrown as a bare Exception without the original cause.
			throw new Exception();
		}
		
        _buffersizebytes = AudioRecord.getMinBufferSize(RATE_IN_HERTZ,  AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        _buffer = new short[_buffersizebytes];

        _bRun = true;
		return true;
	}

	public void restart(){
        if (_audioRecord==null){
            return;
        }

        // Polls once a second until the sampling thread has ended and set _bDead2, then claims it
        // by clearing it.
        while(true){
            if (_bDead2){
                _bDead2 = false;
                if (_bDead){
                    _bDead = false;
                    // The old recorder is stopped and released before init() builds a new one, so
                    // two recorders never hold the microphone at once.
                    _audioRecord.stop();
                    _audioRecord.release();
                    boolean b=false;
                    try{
                        b = init();
                    }
                    catch (Exception e){
                        return;
                    }
                    if (!b){
                        continue;
                    }
                    try{
                        startRecording();
                        startSampling();
                    }
                    catch (Exception e){
                        return;
                    }
                }
                break;
            }else{
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	public void setRun(Boolean bRun){ 
		_bRun = bRun;
		if (bRun){

			startRecording();
		}
		else{

			stopRecording();
		}
	}
	
	public void setSleeping(Boolean b){
		_bSleep = b;
	}
	
	public void startRecording(){
        if (_audioRecord ==null){
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starts the recorder only if init() left a non-null one.
            if (_audioRecord != null){
                _audioRecord.startRecording();
            }
        }else{
            _audioRecord.startRecording();
        }
	}
	
	/**
	 * Each call starts a new thread, and read() blocks until data arrives, so the loop is paced by
	 * the audio hardware.
	 */
	public void startSampling(){
		_recordingThread = new Thread(){
			public void run(){

				// Only _bRun ends this loop; setRun(false) clears it when listening stops.
				while(_bRun ){
					
					if (_audioRecord != null){
                        // read() returns the count of shorts read, or a negative error code; the
                        // listener still receives the whole buffer either way.
                        _mSamplesRead = _audioRecord.read(_buffer, 0, _buffersizebytes);
					}
					if (_listener != null){
						_listener.setBuffer(_buffer);
					}

				}
				// _bDead is set before _bDead2 because restart() checks _bDead2 first and then
				// expects _bDead to be already true.
				_bDead = true;
				_bDead2 = true;
			}
		}; 
		_recordingThread.start();
	}
	
	/**
	 * Exceptions from stop(), such as an IllegalStateException on an uninitialized recorder, are
	 * swallowed.
	 */
	public void  stopRecording(){ 
		if (_audioRecord != null){
            try{
                _audioRecord.stop();
            }catch (Exception e){
            }
		}
	}
	
	
	public void dispose(){
        if (_audioRecord != null){
            setSleeping(true);
            setRun(false);
            // setRun(false) stops the recorder; the sampling thread is joined before release.
            if (_recordingThread != null && _recordingThread != Thread.currentThread()){
                try {
                    _recordingThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers further up can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
            _audioRecord.release();
            // Cleared so that a later startRecording() goes through init() and builds a new
            // recorder.
            _audioRecord = null;
        }
	}
	
	/**
	 * setBuffer runs on the sampling thread and receives the shared array, so an implementation
	 * must copy any samples it keeps.
	 */
	public interface IMicrophoneListener{
		public void setBuffer(short [] buffer);
	}

	
}
