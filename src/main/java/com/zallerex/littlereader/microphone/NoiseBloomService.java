/*
 * Detects sustained loud sound. It takes each microphone buffer, computes the mean absolute sample
 * value and compares it with a threshold. If every buffer stays at or above the threshold for
 * longer than the configured duration, it calls noiseBloom() on its listener and starts timing
 * again. Listening runs between startListenNoise() and stopListenNoise().
 */
package com.zallerex.littlereader.microphone;

public class NoiseBloomService implements MicrophoneWorker.IMicrophoneListener{

	private MicrophoneWorker _soundMeter; 
	private IAnalyseNoiseServiceListener _listener;
	
	private long _noiseStart;
	private long _noiseDuration;
	
	private int _middleSoundNoise;
	private final int MIN_SOUND_NOISE = 500;
	private final int MAX_SOUND_NOISE = 23000;

	private int _noiseSensitivity = MIN_SOUND_NOISE;

	/**
	 * Maps sensitivity linearly onto 0 to 23000 with a floor of 500. For example, 0.5 gives 11500,
	 * and 0.02 gives 460, which is raised to 500. A higher value therefore needs louder sound to
	 * trigger.
	 */
	public void setNoiseSensitive(float sensitivity){
		if (sensitivity<0 || sensitivity > 1){
			throw new ArithmeticException(String.format("Allowed diapason 0-1. Value:%s", String.valueOf(sensitivity)));
		}

		if (sensitivity==0){
			_noiseSensitivity = MIN_SOUND_NOISE;
			return;
		}

		int tempNoiseSensitivity = (int)(MAX_SOUND_NOISE*sensitivity);
		if (tempNoiseSensitivity<=MIN_SOUND_NOISE){
			_noiseSensitivity = MIN_SOUND_NOISE;
		}else{
			_noiseSensitivity = tempNoiseSensitivity;
		}
	}

	public void setNoiseBloomDuration(long duration){
		_noiseDuration = duration;
	}
	
	public NoiseBloomService(){
	}
	
	public void init(){
		_soundMeter = new MicrophoneWorker();
		
		try{
			_soundMeter.init();
		}catch(Exception e){
			_soundMeter = null;
		}
		
	}
	
	/**
	 * Resets the timer so that timing starts from the first buffer that arrives after this call.
	 */
	public void startListenNoise(IAnalyseNoiseServiceListener listener){
		_listener = listener;
		_noiseStart = -1;
		
		if (_soundMeter == null){
			_soundMeter = new MicrophoneWorker();
			try{
				_soundMeter.init();
			}catch(Exception e){
				_soundMeter = null;
			}
		}
		try{
			if(_soundMeter!=null){
				_soundMeter.startRecording();
				_soundMeter.startSampling();
				_soundMeter.setListener(this);
				// If the previous sampling thread has ended, the worker is rebuilt and restarted,
				// and sleeping is cleared.
				if (_soundMeter.isDead()){
					_soundMeter.restart();
					_soundMeter.setSleeping(false);
				}
			} 
		}catch(Exception e){
		}
		
	}
	
	public void stopListenNoise(){
		if (_soundMeter != null){
			_soundMeter.setRun(false);
			_soundMeter.setSleeping(true);
			_listener = null;
		}
	}
	
	public void dispose(){
		if (_soundMeter != null){  
			_soundMeter.dispose();
		}
	}

	/**
	 * Runs on the sampling thread for every buffer. The value -1 in _noiseStart means no loud
	 * stretch is currently being timed.
	 */
	@Override
	public void setBuffer(short[] buffer) {
		
		if (_listener==null){
			return;
		}
		
		if(_noiseStart==-1){
			_noiseStart = System.currentTimeMillis();
		}

		// The sum of absolute sample values is kept in an int and divided by the buffer length to
		// give an average level.
		int mMiddleNoise = 0;
		for(int i=0; i<buffer.length; i++){
			mMiddleNoise+=Math.abs(buffer[i]); // типа интегральная оценка шума . у речи например есть интонации они будут почти на нуле если все по полочкам
		}

		if (buffer.length!=0){
			_middleSoundNoise = mMiddleNoise/buffer.length;
			if (_middleSoundNoise >= _noiseSensitivity){
				// Example with a duration of 2000 ms: loud buffers since t0 fire on the first loud
				// buffer after t0+2000, and the timer then restarts from the next buffer.
				if (( System.currentTimeMillis() - _noiseStart)>_noiseDuration && _middleSoundNoise >= _noiseSensitivity && _listener!=null){ // время и уровень шума совпали?
					_listener.noiseBloom();
					_noiseStart = -1;
				}
			}else{
				// A single quiet buffer ends the stretch, so the loud level must be continuous.
				_noiseStart = -1;
			}
		}else{
			_noiseStart = -1;
		}

	}
	
	public interface IAnalyseNoiseServiceListener{
		public void noiseBloom();
	}

}
