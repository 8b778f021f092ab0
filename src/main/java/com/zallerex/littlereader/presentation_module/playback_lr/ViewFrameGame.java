/*
 * Runs a word-guessing game frame: renderContent builds a grid of GameItemDraw tiles from a
 * FrameGame and stores its sound ids, and startInteractiveElements plays the question sound and
 * then the word sound. A tap on a NONE tile fades it and plays a wrong sound, while a tap on the
 * IT_IS_THOUGHT tile plays applause with a star animation and updates statistics. After a delay
 * the view cross-fades to an answer frame view, whose reported media duration schedules the move
 * to the next frame. _currentState decides what each Timer callback and each tap does. Timer tasks
 * run off the UI thread, so readyToShowAnswer posts its view work back to it.
 */
package com.zallerex.littlereader.presentation_module.playback_lr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.data_access_layer.ProviderSet;
import com.zallerex.littlereader.entities.Word;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.parameters.ParametersStatWordGame;
import com.zallerex.littlereader.entities.parameters.ParametersStatistics;
import com.zallerex.littlereader.help_classes.AnimationHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.EDeviceType;
import com.zallerex.littlereader.help_classes.PlayersPool;
import com.zallerex.littlereader.help_classes.RandomHelper;
import com.zallerex.littlereader.media_player.IPlayer;
import com.zallerex.littlereader.presentation_module.common.EFrameType;
import com.zallerex.littlereader.presentation_module.common.EPresentationMessageType;
import com.zallerex.littlereader.presentation_module.common.FrameBase;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides receiving tile taps through onItemClicked, it becomes the answer view's _listener in
 * readyToShowAnswer, so that view's player requests and media duration reports arrive here.
 */
public class ViewFrameGame extends FrameViewBase implements GameItemDraw.IGameItemDelegate, IUIFrameViewListener{

	/**
	 * Normal order is QUESTION, WORD, any number of WRONG, APPLAUSE, ANSWER; ANSWER is only
	 * entered from APPLAUSE inside receivedIsReadyStatusAtPlayerTime.
	 */
	public enum EPlayAudioType {
		QUESTION,
		WORD,
		WRONG,
		APPLAUSE,
		ANSWER
	}
	private String _questionId;
	private String _questionWordId;
	private ArrayList<String> _wrongId;
	/**
	 * Queue of wrong-sound id lists that prepareWrong rotates, taking the head and appending it
	 * back; created lazily with the current _wrongId list.
	 */
	private ArrayList<ArrayList<String>> _wrongFixedId;
	private String _wrongFilePath;
	private String _applauseId;
	
	private EPlayAudioType _currentState;
	
	private IPlayer _currentPlayer;
	
	/**
	 * readyToShowNextFrame reads this on a Timer thread while the UI thread replaces it.
	 */
	private volatile FrameViewBase _answerFrameView;
	
	/**
	 * Holds the pending question-to-word or applause-to-answer step; stopWaitTimer cancels it.
	 */
	private Timer _waitTimer;
	
	private final int TBorderWidth = 1;
	private ArrayList<GameItemDraw> _gameItems;
	private Layout _layout;
	private IFrameViewGameListener _gameListener;
	private final RandomHelper _randomHelper = new RandomHelper();
	/**
	 * Applause animation and its wait last at least this many milliseconds, even for a shorter
	 * clip.
	 */
	private final int TMinApplauseDuration = 1000;
	
	/**
	 * Besides timing the move to the next frame, a non-null value marks that move as still wanted;
	 * cancelling code nulls it.
	 */
	private Timer _nextFrameWait;
	/**
	 * Last tap position, used as the origin of the star animation.
	 */
	private Point _point;
	private final int TStartCountPhone = 5;
	private final int TStarsCountTablet = 10;
	private final ProviderSet _providerSet = new ProviderSet();
	
	public ViewFrameGame(Context context) {
		super(context);
	}

	@Override
	public void frameDiscoveredMediaDuration(FrameViewBase frame, int duration) {
	   // Only the answer view's duration report, after applause, is acted on. A zero or negative
	   // duration becomes 1 ms because Timer.schedule rejects negative delays.
	   if (get_currentState() == EPlayAudioType.ANSWER){
	        if (duration <= 0){
	        	duration = 1;
	        }
	        _nextFrameWait = new Timer();
	        _nextFrameWait.schedule(new TimerTask()
	        {
	        	public void run()
	        	{
	        		readyToShowNextFrame();
	        	}
	        }, duration);
	   } 
}
	
	@Override
	public PlayersPool.PlayerItem getPlayerItem(String fileName, boolean isPlaying) {
		// Player lookups are passed up to this view's own listener, so the answer view shares the
		// same players.
		return _listener.getPlayerItem(fileName, isPlaying);
	}
	
	@Override
	public IPlayer getPlayer(String playerId, boolean isUrl) {
		return _listener.getPlayer(playerId, isUrl);
	}

	@Override
	public boolean refreshSettingsFromFrame() {
		// Resets the state so the next start begins with the question.
		set_currentState(EPlayAudioType.QUESTION);
		return true;
	}

	@Override
	public EFrameType getFrameType() {
		return EFrameType.EFrameGame;
	}

	public EPlayAudioType get_currentState() {
		return _currentState;
	}

	private void set_currentState(EPlayAudioType _currentState) {
		this._currentState = _currentState;
	}

	@Override
	public boolean prepareWithFrame(FrameBase frame, Integer targetWidth){
		return super.prepareWithFrame(frame, targetWidth);
	}

	@Override
	public void renderContent() {
		super.renderContent();
		
		if(_frame != null){
			FrameGame frame = (FrameGame)_frame;
	
			updateUIwith(frame);
			
			// Only the first question sound is used.
			if (frame.getSoundAskQuestion() != null && frame.getSoundAskQuestion().length >0){
				_questionId = frame.getSoundAskQuestion()[0];
			}

			
			if (frame.getSoundAskWord() != null && frame.getSoundAskWord().length() > 0){
				_questionWordId = frame.getSoundAskWord();
			}
			
			// Rebuilt on every render and left empty when the frame has no wrong sounds.
			_wrongId = new ArrayList<>();
			if (frame.getSoundWrong() != null && frame.getSoundWrong().length > 0){
				for (String item : frame.getSoundWrong())
	    		{
					_wrongId.add(item);
	    		}
			}
			
			if (frame.getSoundApplause() != null && frame.getSoundApplause().length() > 0){
				_applauseId = frame.getSoundApplause();
			}
			
		}
	}
	
	private void stopWaitTimer(){
		if (_waitTimer != null){
			_waitTimer.cancel();
			_waitTimer = null;
		}
	}
  
	/**
	 * Example: with a queue of [A], A is taken, appended back, and one id is picked at random from
	 * A. The chosen id is kept in _wrongFilePath and its player returned.
	 */
	private IPlayer prepareWrong(){
		if (_wrongFixedId == null){
			_wrongFixedId = new ArrayList<>();
			_wrongFixedId.add(_wrongId);
		}
		
		// Refills the queue with the current list if it ends up empty.
		if (_wrongFixedId.size() == 0){
			_wrongFixedId.add(_wrongId);
		}
		
		ArrayList<String> items = _wrongFixedId.get(0);
		_wrongFixedId.remove(0);
		_wrongFixedId.add(items);
			
		_wrongFilePath = _randomHelper.getItem(items);
		return getPlayer(_wrongFilePath, false);
	}

	@Override
	public void cleanContent() {
	    // Both timers are cancelled and the listener is dropped before base cleanup. A task
	    // already running then finds no listener to call.
	    stopWaitTimer();
	    
	    if (_nextFrameWait != null) {
	    	_nextFrameWait.cancel();
	    	_nextFrameWait = null;
	    }

	    resetPlayer();
	     
	    _gameListener = null;
	    super.cleanContent();
	}

	private void resetPlayer(){
	 	// Only pauses; playAudioType later seeks the next player to 0 before playing.
	 	if (_currentPlayer != null) {
	 		_currentPlayer.cmdPause();
	 	}
	}

	private void playAudioType(EPlayAudioType state){
		resetPlayer();

		boolean questionPrepared = _questionId != null && _questionId.length() > 0;
		
	    if (state == EPlayAudioType.QUESTION && questionPrepared){
	        set_currentState(EPlayAudioType.QUESTION);
	        _currentPlayer = getPlayer(_questionId, false);
	    } else if (state == EPlayAudioType.WORD || (state == EPlayAudioType.QUESTION && !questionPrepared)){
	        set_currentState(EPlayAudioType.WORD);
	        // Cancels a pending question-to-word timer so the word is not started a second time.
	        stopWaitTimer();
	        _currentPlayer = getPlayer(_questionWordId, false);
	    } else if (state == EPlayAudioType.WRONG){
	        set_currentState(EPlayAudioType.WRONG);
	        stopWaitTimer();
	        _currentPlayer = prepareWrong();
	    } else if (state == EPlayAudioType.APPLAUSE) {
	        set_currentState(EPlayAudioType.APPLAUSE);
	        stopWaitTimer();
	        _currentPlayer = getPlayer(_applauseId, false);
	    }
	    
	    // -1 means there is no player to measure.
	    int duration = _currentPlayer == null? -1 : _currentPlayer.cmdDuration();
	    
	    if (state == EPlayAudioType.APPLAUSE) {
	 	   // Example: a 600 ms applause clip gives a 1000 ms animation; a 2500 ms clip stays 2500
	 	   // ms.
	 	   final int animationDuration = duration < TMinApplauseDuration ? TMinApplauseDuration : duration;
	 	   if (_gameListener != null){
	 		   // Taps are disabled at the form level while the applause runs.
	 		   _gameListener.sendMessageToForm(EPresentationMessageType.EPresentationMessageTypeUserInteractionDisabled);
	 	   }

	 	   startAnimationStars(animationDuration, _point);
	 	   duration = animationDuration;
	    } 
	    
	    if (_currentPlayer != null) {
	        _currentPlayer.cmdPosition(0);
	        _currentPlayer.cmdPlay();
	    }
	    
	    // Clamped to 1 ms for the same reason as the Timer delay in frameDiscoveredMediaDuration.
	    if (duration <= 0){
        	duration = 1;
        }
	    
	    // Hands the new state to receivedIsReadyStatusAtPlayerTime, which schedules the next step.
	    receivedIsReadyStatusAtPlayerTime(duration);
	}

	private void startAnimationStars(int duration, Point point){
	    ArrayList<View> stars   = new ArrayList<>();
	    // Five stars on a phone, ten on any other device type.
	    int count = (My.Device.getDeviceType() == EDeviceType.Phone) ? TStartCountPhone : TStarsCountTablet;
	    for (int i = 0; i < count; i++){
	    	ImageView star = new ImageView(getContext());
	    	star.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.presentationstar));
	        
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        star.setLayoutParams(lp);
	        stars.add(star);
	    }
	    
	    // Stars burst from the tap point for the applause duration.
	    AnimationHelper.animateFireWorks(stars, this, point, duration, null);
	}

	@Override
	public void startInteractiveElements() {
	    playAudioType(EPlayAudioType.QUESTION);
	}

	private void playNext(){
	    // The timer may fire after the state has moved on, so the word is only played if the
	    // question is still current.
	    if (get_currentState() == EPlayAudioType.QUESTION){
	    	playAudioType(EPlayAudioType.WORD);
	    }
	}

	@Override
	public void receivedIsReadyStatusAtPlayerTime(int duration) {
	    String playerId = null;
	    // The wait is measured from the question player or, after applause, from the applause
	    // player. For applause the state switches to ANSWER here, so the branches below see
	    // ANSWER.
	    if (get_currentState() == EPlayAudioType.QUESTION) {
	        playerId = _questionId;
	    }
	     
	    if (get_currentState() == EPlayAudioType.APPLAUSE) {
	        playerId = _applauseId;
	        set_currentState(EPlayAudioType.ANSWER);
	    }
	    
	    int waitDuration;
	    // With no question or applause player to measure, a fixed 500 ms is used.
	    IPlayer waitPlayer = playerId == null ? null : getPlayer(playerId, false);
	    if (waitPlayer == null){
	    	waitDuration = 500;
	    }else{
	    	waitDuration = waitPlayer.cmdDuration();
	    }
	    
	    // Example: an 1800 ms question clip starts the word at 2000 ms. In ANSWER the wait uses
	    // the clip's own length, so a 600 ms applause shows the answer at 1100 ms.
	    if (get_currentState() == EPlayAudioType.QUESTION) {
	        _waitTimer = new Timer();
	        _waitTimer.schedule(new TimerTask()
	        {
	        	public void run()
	        	{
	        		playNext();
	        	}
	        }, waitDuration + 200);
	    } else if (get_currentState() == EPlayAudioType.ANSWER) {
	        _waitTimer = new Timer();
	        _waitTimer.schedule(new TimerTask()
	        {
	        	public void run()
	        	{
	        		readyToShowAnswer();
	        	}
	        }, waitDuration + 500); 
	    }
	     
	    // Only the word step reports its duration to the base class; WRONG schedules nothing.
	    if (get_currentState() == EPlayAudioType.WORD){
	    	super.receivedIsReadyStatusAtPlayerTime(duration);
	    }
	}

	/**
	 * Runs on a Timer thread. Detaching the answer view stops its late callbacks from reaching
	 * this view.
	 */
	private void readyToShowNextFrame() {
	    if (_answerFrameView != null){
	        _answerFrameView._listener = null;
	    }
	    
	    // A null timer means cleanContent or stopInteractiveElements cancelled the move, so no
	    // next frame is requested.
	    if (_nextFrameWait == null) {
	    	return;
	    }
	    
	    _nextFrameWait = null;
	    if (_gameListener != null){
	      _gameListener.nextFrame();
	    }
	}

	/**
	 * Maps the answer frame type to a view; any type not listed gets a ViewFrameWord.
	 */
	private FrameViewBase newGetFrameForAnswer(FrameLR answer) {
		FrameViewBase frameViewAnswer;
		
		switch (answer.getFrameType()) {
			case EFrameVideo:
				frameViewAnswer = new ViewFrameVideo(getContext());
				break;
			case EFramePicture:
				frameViewAnswer = new ViewFramePicture(getContext());
				break;
			case EFrameWordSplit:
				frameViewAnswer = new ViewFrameWordSplit(getContext());
				break;
			case EFrameSystem:
				frameViewAnswer = new ViewFrameSystem(getContext());
				break;
			default:
				frameViewAnswer = new ViewFrameWord(getContext());
				break;
		}
		
		return frameViewAnswer;
	}
	
	@Override
	public void configChanged(Configuration newConfig) {
		// In the question phases the grid is laid out again and play restarts from the question.
		// During applause or answer, the answer view is refitted to the parent and restarted.
		switch (get_currentState()) {
		case QUESTION:
		case WORD:
		case WRONG:
			calculateLayout();
			updateLayout();
			
			playAudioType(EPlayAudioType.QUESTION);
			break;
		case APPLAUSE:
		case ANSWER:
			// If the applause timer has not fired yet, the answer is shown now. readyToShowAnswer
			// removes any existing answer view before adding one.
			if (_answerFrameView == null){
				readyToShowAnswer();
				return;
			}
			
			_answerFrameView.setX(0);
			_answerFrameView.setY(0);
			_answerFrameView.makeBusy();
			_answerFrameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			_answerFrameView.renderContent();
			_answerFrameView.restartInteractiveElements();
			break;
		}
	}
	
	private void readyToShowAnswer(){
	    // Posted because it is called from a Timer thread and touches views.
	    post(new Runnable() {
			
			@Override
			public void run() {
			    FrameGame frame = (FrameGame)_frame;
			    // A game with no answer frame goes straight to the next frame.
			    if (frame.getAnswer() == null){
			        if (_gameListener != null){
			        	_gameListener.nextFrame();
			        }
			        return;
			    }
			     
			    if (_answerFrameView != null){
			        removeView(_answerFrameView);
			        _answerFrameView = null;
			    }
			    
			    _answerFrameView = newGetFrameForAnswer(frame.getAnswer());
			    // Lets the answer's media duration reach frameDiscoveredMediaDuration, which times
			    // the move to the next frame.
			    _answerFrameView._listener = ViewFrameGame.this;
			    _answerFrameView.setX(0);
			    _answerFrameView.setY(0);
			    _answerFrameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			    _answerFrameView.prepareWithFrame(frame.getAnswer(), 0);
			    _answerFrameView.renderContent();
			    // Busy marks the view as allowed to start. stopInteractiveElements frees it, so a
			    // stop during the 300 ms cross-fade keeps startPlayAnswer from playing it.
			    _answerFrameView.makeBusy();
			    
			    addView(_answerFrameView);
			    
			    ArrayList<View> views = new ArrayList<View>();
			    views.add(_answerFrameView);
			    
			    AnimationHelper.animateCrossFade(_gameItems, views, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationEnd() {
					    startPlayAnswer();
					}
				}, 300);
			}
		});
	     
	}
	
	private void startPlayAnswer(){
	    resetPlayer();
	    if (_answerFrameView != null && _answerFrameView.get_isBusy()){
	    	_answerFrameView.startInteractiveElements();
	    }
	}
	
	/**
	 * Counts a use with the current date, increments total and, when correct, correct. The index
	 * moves by MAX minus the step plus 1, so a step equal to MAX moves it by 1 and each lower step
	 * adds 1. It is clamped to 0 through MAX_DIFFICULTY_STEP_INDEX.
	 */
	private void updateStatistics(boolean rightAnswer){
		if (_frame == null){
			return;
		}
		
		if (_frame.getFrameType() != EFrameType.EFrameGame){
			return;
		}
		
		FrameGame game = (FrameGame)_frame;
		
		Word word = game.getWordBase();
		
		ParametersStatistics ps = word.getPStatistics();
		ps.setCountOfUses(ps.getCountOfUses() + 1);
		ps.setDate(new Date());
		
		ParametersStatWordGame psg =  game.getStatGame();
		psg.setTotal(psg.getTotal() + 1);
				
		int currentIndex = psg.getIndex();
		int delta = Common.EDifficultyStep.MAX.value - game.getDifficultyStep().value + 1;
		
		if (rightAnswer){
			psg.setCorrect(psg.getCorrect() + 1);
			currentIndex += delta;
			psg.setIndex(currentIndex > FrameBuilderGame.MAX_DIFFICULTY_STEP_INDEX ? FrameBuilderGame.MAX_DIFFICULTY_STEP_INDEX : currentIndex);
		}else{
			currentIndex -= delta;
			psg.setIndex(currentIndex < 0 ? 0 : currentIndex);
		}
		
		List items = new ArrayList<>();
		items.add(word);
		
		// Persists the changed word statistics through the provider set.
		_providerSet.updateStatistic(items);	
	}
	
	@Override
	public void stopInteractiveElements() {
	    // Cancels every pending step and stops the answer view if one is shown.
	    stopWaitTimer();
	    resetPlayer();
	     
	    if (_nextFrameWait != null) {
	    	_nextFrameWait.cancel();
	    	_nextFrameWait = null;
	    }
	    
	    if (_answerFrameView != null){
	        _answerFrameView.stopInteractiveElements();
	        _answerFrameView.makeFree();
	    }
	    
	    super.stopInteractiveElements();
	}

	@Override
	public void discoveredAudioDuration(int duration) {
	}

	@Override
	public void onItemClicked(GameItemDraw item, Point point) {
		// The point is stored before the state checks so an applause started below uses it. The
		// hint is stopped even for ignored taps.
		_point = point;
		
		if (_gameListener != null){
			_gameListener.stopShowHint();
		}
		
		 // Taps count only during WORD and WRONG; during the question, applause and answer they
		 // are ignored.
		 if (get_currentState() == EPlayAudioType.APPLAUSE || get_currentState() == EPlayAudioType.ANSWER){
		     return;
		 }

		 if (get_currentState() == EPlayAudioType.QUESTION){
		     return;
		 }

		if (item.getAnswer() == Common.EGameItemAnswer.NONE) {
		    item.beginShowFade();
		    playAudioType(EPlayAudioType.WRONG);
		    updateStatistics(false);
		}else if (item.getAnswer() == Common.EGameItemAnswer.IT_IS_THOUGHT) {
		    playAudioType(EPlayAudioType.APPLAUSE);
		    updateStatistics(true);
		    
		    if (_frame != null && _frame.getFrameType() == EFrameType.EFrameGame){
		    	((FrameGame)_frame).setPreviouslyPlayed(true);
		    }
		}
		
		// The listener hears about both wrong and right taps.
		if (_gameListener != null){
	    	_gameListener.itemClicked(item.getAnswer(), point);
	    }
	}

	public boolean isPreviouslyPlayed(){
		if (_frame != null && _frame.getFrameType() == EFrameType.EFrameGame){
			return ((FrameGame)_frame).isPreviouslyPlayed();
		}
		
		return false;
	}
	
	/**
	 * Replays the answer if it is on screen, otherwise the question from the start.
	 */
	public void repeatQuestion(){
		if (_answerFrameView != null){
			_answerFrameView.restartInteractiveElements();
		}
		else{
			playAudioType(EPlayAudioType.QUESTION);
		}
	}
	
	public void setGameDelegate(IFrameViewGameListener delegate){
		_gameListener = delegate;
	}

	/**
	 * Old answer and tiles are removed, then one tile is created for each item count in getLayout.
	 * calculateLayout runs once the tiles exist because it indexes _gameItems by grid position.
	 */
	private void updateUIwith(FrameGame frameGame){
		if (_answerFrameView != null){
			removeView(_answerFrameView);
			_answerFrameView = null;
		}
		if (_gameItems != null){
			for (GameItemDraw item : _gameItems){
				removeView(item);
			}
		}
		
		_gameItems = new ArrayList<>();
		for (int i = 0; i < frameGame.getLayout(); i++){
			GameItemDraw itemDraw = new GameItemDraw(getContext());
			addView(itemDraw);
			_gameItems.add(itemDraw);
		}
		
		calculateLayout();
		
		for (int i = 0; i < _gameItems.size(); i++){
			GameItemDraw gameItem = _gameItems.get(i);
			gameItem.initializeWithContext(frameGame, i);
			// The tile whose entity id equals the base word's id is the right answer; all others
			// are NONE.
			gameItem.setAnswer(frameGame.getWordBase().getId() == gameItem.getFrameBase().get_entityID() ? Common.EGameItemAnswer.IT_IS_THOUGHT : Common.EGameItemAnswer.NONE);
			gameItem.setTarget(this);
		}
		
		updateLayout();
	}

	// Gives every word label the smallest font size found among the items
	private void updateLayout(){
		// Stays false when no tile has a label; then nothing is changed. Example: sizes 18, 14 and
		// 16 all become 14.
		boolean test = false;
		float fontSize = Float.MAX_VALUE;
		for (int i = 0; i < _gameItems.size(); i ++){
			GameItemDraw item = _gameItems.get(i);
			item.updateLayouts();
			
			if (item.getWordLabel() == null){
				continue;
			}
			
			if (fontSize > item.getWordLabel().getResultSizeFont()){
				fontSize = item.getWordLabel().getResultSizeFont();
			}
			test = true;
		}
		
		if (!test){
			return;
		}
		
		for (GameItemDraw item : _gameItems){
			if (item.getWordLabel() == null){
				continue;
			}
			
			if (item.getWordLabel().getResultSizeFont() == fontSize){
				continue;
			}
			
			item.getWordLabel().setResultFontSize(fontSize);
		}
	}

	/**
	 * getRows() is used as the horizontal count and getColumns() as the vertical one, and there
	 * must be that many tiles. Example: 1080 px wide with 3 across gives 358 px cells at left 1,
	 * 361 and 721.
	 */
	private void calculateLayout(){
		if (_frame == null){
			return;
		}
		
		if (_frame.getFrameType() != EFrameType.EFrameGame){
			return;
		}

		FrameGame frame = (FrameGame)_frame;
		
		setBackgroundColor(_frame.getBackColor());
		
		// Orientation comes from the application configuration, not this view's.
		_layout =  Layout.getLayoutByCountByOrientation(frame.getLayout(), ContextHelper.getApplicationContext().getResources().getConfiguration().orientation);
		int width = My.Device.getDisplayWidthPx() / _layout.getRows() - 2 * TBorderWidth;
		int height = My.Device.getDisplayHeightPx() / _layout.getColumns() - 2 * TBorderWidth;
		
		int index = 0;
		for (int row = 0; row < _layout.getColumns(); row++){
			for (int column = 0; column < _layout.getRows(); column++){
				int left = column * (width + 2 * TBorderWidth) + TBorderWidth;
		        int top =  row * (height + 2 * TBorderWidth) + TBorderWidth;
				if (column == 0){
					left = TBorderWidth;
				}
		        
		        if (row == 0){
		        	top = TBorderWidth;
		        } 

		        GameItemDraw item = _gameItems.get(index);
		        item.setX(left);
		        item.setY(top);
		        item.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		        index++;
			}
		}
	}
	
	/**
	 * The list is cleared, so later layout calls find no tiles.
	 */
	public void resetGameItems(){
	    if (_gameItems != null){
		    for (GameItemDraw item : _gameItems){
		        removeView(item);
			}
	    }
	    
	    if (_answerFrameView != null){
	        removeView(_answerFrameView);
	        _answerFrameView = null;
	    }
	    
	    if (_gameItems != null){
	    	_gameItems.clear();
	    }
	}
	
	/**
	 * Callbacks to the hosting form: messages, tap results, moving to the next frame and stopping
	 * the hint.
	 */
	public interface IFrameViewGameListener{
		void sendMessageToForm(EPresentationMessageType mess);
		void itemClicked(Common.EGameItemAnswer item, Point point);
		void nextFrame();
		void stopShowHint();
	}
}
