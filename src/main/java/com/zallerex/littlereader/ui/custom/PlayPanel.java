/*
 * A panel for choosing between lesson (normal) and game playback, showing the current choice in
 * two text lines and starting playback. Every choice is kept in SettingsHelper: the play type
 * mode, the normal play mode and the game preset id. Each click writes a setting and then
 * reloadPlayInfo reads it back, so the labels always reflect what was stored. The settings dialog
 * lists either the play modes or the game presets, depending on the stored type mode. loadContent
 * must run before any click, because the activity, the preset id and the game preset list it sets
 * are used by the dialog and by play.
 */
package com.zallerex.littlereader.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereader.data_access_layer.AdapterSingleChoice;
import com.zallerex.littlereader.data_access_layer.AdapterSingleChoiceModel;
import com.zallerex.littlereader.data_access_layer.ProviderPreset;
import com.zallerex.littlereader.entities.Preset;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.helpers.Common.EPlayTypeMode;
import com.zallerex.littlereader.help_classes.DefaultIds;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.StringsHelper;
import com.zallerex.littlereader.intents.IntentPlayForm;
import com.zallerex.littlereader.presentation_module.PresentationInfo;
import com.zallerex.littlereader.presentation_module.PresentationInfo.EPlayMode;
import com.zallerex.littlereader.presentation_module.PresetInfo;
import com.zallerex.littlereader.ui.custom.Store.DialogView;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayPanel extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, AdvancedImageButton.IDrawDelegate {

	/**
	 * Mode buttons whose tag holds a Boolean "selected" flag; onDrawBeforeSuper reads it to draw
	 * the highlighted look.
	 */
	private AdvancedImageButton _btnNormal;
	private AdvancedImageButton _btnGame;
	private ImageButton _btnPlay;
	private TextView _txtPlayInfoTop, _txtPlayInfoBottom;

	/**
	 * The preset settings dialog that is currently shown, or null; onItemClick cancels it after a
	 * choice.
	 */
	private Dialog _dialog;

	private Activity _activity;
	/**
	 * The single preset handed to playback as the only PresetInfo entry.
	 */
	private int _presetId;

	/**
	 * True while the settings dialog is open, so repeated taps on the settings row do not stack
	 * dialogs; only the dialog's cancel listener clears it.
	 */
	private boolean _lockDialogSettings;

	/**
	 * Game presets loaded in loadContent and used both for the name lookup and for the dialog
	 * rows; null until loadContent runs.
	 */
	private List<Preset> _gamePresets;
	private ProviderPreset _providerPreset = new ProviderPreset();

	public PlayPanel(Context context) {
		super(context);
		loadLayout();
	}

	public PlayPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadLayout();
	}

	public PlayPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadLayout();
	}

	private void loadLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Passing this as the root attaches the inflated children directly to the panel.
		View view = inflater.inflate(R.layout.play_panel, this);

		_btnPlay = ((ImageButton) view.findViewById(R.id.btnPlay));
		_btnPlay.setOnClickListener(this);

		_btnGame = (AdvancedImageButton) view.findViewById(R.id.btnGameMode);
		_btnGame.setOnClickListener(this);
		_btnGame.setDrawDelegate(this);

		_btnNormal = (AdvancedImageButton) view.findViewById(R.id.btnNormalMode);
		_btnNormal.setOnClickListener(this);
		_btnNormal.setDrawDelegate(this);

		// The settings row only opens the preset dialog through onClick; no other listener is
		// attached here.
		view.findViewById(R.id.spnrDayCourses).setOnClickListener(this);
		_txtPlayInfoTop = (TextView) view.findViewById(R.id.txt1);
		_txtPlayInfoBottom = (TextView) view.findViewById(R.id.txt2);
	}

	public void loadContent(int presetId, Activity activity) {
		_activity = activity;
		_presetId = presetId;
		// Loads the game presets before reloadPlayInfo, which searches this list when game mode is
		// stored.
		_gamePresets = _providerPreset.getByType(Common.EPresetType.GAME, false);
		reloadPlayInfo();
		// Any stored type value other than NORMAL highlights the game button.
		setSelectedMode(SettingsHelper.getSettingsUtils().getPlayTypeMode() == EPlayTypeMode.NORMAL.value);
	}

	private void reloadPlayInfo() {
		String topString;
		String bottomString;
		if (SettingsHelper.getSettingsUtils().getPlayTypeMode() == EPlayTypeMode.NORMAL.value) {
			topString = getContext().getString(R.string.play_lesson);
			bottomString = getPresetNameByType(EPlayTypeMode.NORMAL);
		} else {
			topString = getContext().getString(R.string.play_game);
			bottomString = getPresetNameByType(EPlayTypeMode.GAME);
		}
		_txtPlayInfoTop.setText(topString);
		_txtPlayInfoBottom.setText(bottomString);
	}

	/**
	 * In NORMAL mode the name comes from the stored normal play mode. In GAME mode the stored
	 * preset id is searched in _gamePresets. A default id gives the default label. An id that is
	 * not found also gives the default label, and the setting is reset to the default. For
	 * example, a stored id 7 with presets [4, 9] shows the default text and stores
	 * DEFAULT_GAME_ID.
	 */
	private String getPresetNameByType(EPlayTypeMode mode) {
		Preset preset = null;
		String name = "";
		if (mode == EPlayTypeMode.NORMAL) {
			name = StringsHelper
					.GetPlayModeNormalName(PresentationInfo.EPlayMode
							.fromInt(SettingsHelper.getSettingsUtils()
									.getPlayModeNormal()));
		} else {
			if (SettingsHelper.getSettingsUtils().getPlayGamePresetId() != DefaultIds.DEFAULT_GAME_ID) {
				for (Preset p : _gamePresets) {
					if (p.getId() == SettingsHelper.getSettingsUtils()
							.getPlayGamePresetId()) {
						preset = p;
						name = preset.getName();
						break;
					}
				}
			}
			if (SettingsHelper.getSettingsUtils().getPlayGamePresetId() == DefaultIds.DEFAULT_GAME_ID){
				name = getContext().getString(R.string.tdefault); //use default
			}
			else if (preset == null) {
				name = getContext().getString(R.string.tdefault); //use default 
				SettingsHelper.getSettingsUtils().setPlayGamePresetId(DefaultIds.DEFAULT_GAME_ID); // set default
			}
		}

		return name;
	}

	/**
	 * Tags are read during drawing, so forceRedraw makes the new highlight appear at once instead
	 * of on the next natural redraw.
	 */
	private void setSelectedMode(boolean isNormal) {
		_btnGame.setTag(!isNormal);
		_btnNormal.setTag(isNormal);
		_btnGame.forceRedraw();
		_btnNormal.forceRedraw();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The setting is written before reloadPlayInfo, because reloadPlayInfo reads the stored
		// mode rather than the button state.
		case R.id.btnNormalMode:
			setSelectedMode(true);
			SettingsHelper.getSettingsUtils().setPlayTypeMode(EPlayTypeMode.NORMAL.value);
			reloadPlayInfo();
			break;
		case R.id.btnGameMode:
			setSelectedMode(false);
			SettingsHelper.getSettingsUtils().setPlayTypeMode(EPlayTypeMode.GAME.value);
			reloadPlayInfo();
			break;
		case R.id.spnrDayCourses:
			showPresetSettings();
			break;
		case R.id.btnPlay:
			onClickPlay();
			break;
		}
	}

	/**
	 * Normal mode passes game id -1 with the stored normal play mode. Game mode passes the stored
	 * game preset id instead.
	 */
	private void onClickPlay() {
		List<PresetInfo> presetInfo = new ArrayList<PresetInfo>();
		presetInfo.add(new PresetInfo(_presetId, 0)); //we leave StartPosition =0 it for all cases.

		if (SettingsHelper.getSettingsUtils().getPlayTypeMode() == EPlayTypeMode.NORMAL.value) {
			startPresentation(presetInfo, -1, SettingsHelper.getSettingsUtils()
					.getPlayModeNormal());
		} else {
			startPresentation(presetInfo, SettingsHelper.getSettingsUtils()
					.getPlayGamePresetId(), EPlayMode.DEFAULT.value); //always play in Default mode for game
		}

	}

	private void startPresentation(List<PresetInfo> items, int game, int mode) {
		IntentPlayForm intentForm = new IntentPlayForm();
		intentForm.setGameId(game);
		intentForm.setPlayMode(EPlayMode.fromInt(mode));
		intentForm.setPresetInfo(items);
		// A fresh random UUID is created for every launch.
		intentForm.setPresentationUUID(String.valueOf(UUID.randomUUID()));
		// Request code 10; the result is delivered to the hosting activity, not to this panel.
		_activity.startActivityForResult(intentForm.getRealIntent(),	10);
	}

	private void showPresetSettings() {
		if (!_lockDialogSettings) {
			_lockDialogSettings = true;
			_dialog = Dialogs.showAlertDialogCustom(_activity,preareAlertDialogView());
			// onItemClick calls cancel, so this listener also runs after a choice; it releases the
			// lock and clears _dialog.
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					_lockDialogSettings = false;
					_dialog.dismiss();
					_dialog = null;
				}
			});
		}
	}

	/**
	 * The title and the rows depend on the stored type mode. The cancel button (id 1) has no
	 * listener of its own.
	 */
	private DialogView preareAlertDialogView() {
		DialogView dlgView = new DialogView(getContext());
		String caption = "";

		Pair<ArrayList<AdapterSingleChoiceModel>, Integer> models = null;
		//prepare data according to selected mode
		if (SettingsHelper.getSettingsUtils().getPlayTypeMode() == EPlayTypeMode.NORMAL.value) {
			caption = getContext().getString(R.string.chose_mode);
			models = prepareArrayPresetSettings(EPlayTypeMode.NORMAL,SettingsHelper.getSettingsUtils().getPlayModeNormal());
		} else {
			caption = getContext().getString(R.string.choose_game);
			models = prepareArrayPresetSettings(EPlayTypeMode.GAME,
					SettingsHelper.getSettingsUtils().getPlayGamePresetId());
		}
		dlgView.setTitle(caption);
		dlgView.addButton(1, getResources().getString(R.string.cancel), null);
		dlgView.setContentView(prepareContentList(models));
		return dlgView;
	}

	/**
	 * Builds a single-choice list with the row at models.second checked; row clicks go to this
	 * panel's onItemClick.
	 */
	private View prepareContentList(
			Pair<ArrayList<AdapterSingleChoiceModel>, Integer> models) {
		ListView list = new ListView(getContext());
		AdapterSingleChoice presetAdapter = new AdapterSingleChoice(getContext());
		presetAdapter.loadContent(models.first);
		list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		list.setAdapter(presetAdapter);
		list.setItemChecked(models.second, true);
		list.setOnItemClickListener(this);
		return list;
	}

	/**
	 * Returns the rows and the index to check. NORMAL gives one row per EPlayMode, in declaration
	 * order, with the row id set to the mode's value. GAME puts the default row at index 0, then
	 * preset i at i + 1. For example, presets with ids [4, 9] and selected id 9 give checked index
	 * 2. When nothing matches, the index stays 0.
	 */
	private Pair<ArrayList<AdapterSingleChoiceModel>, Integer> prepareArrayPresetSettings(EPlayTypeMode mode, int selectedItem) {
		ArrayList<AdapterSingleChoiceModel> models = null;
		int checkedIndex = 0;
		switch (mode) {
		case NORMAL:
			{
				models = new ArrayList<AdapterSingleChoiceModel>();
				for (int i = 0, count = EPlayMode.values().length; i < count; i++) {
					EPlayMode item = EPlayMode.values()[i];
					AdapterSingleChoiceModel model = new AdapterSingleChoiceModel();
					model.setTitle(StringsHelper.GetPlayModeNormalName(item));
					model.setSummary(StringsHelper.GetPlayModeNormalSummary(item));
					model.setId(item.value);
					models.add(model);
					if (item.value == selectedItem) {
						checkedIndex = i;
					}
				}
				break;
			}
		case GAME:
			{
				models = new ArrayList<AdapterSingleChoiceModel>();
				AdapterSingleChoiceModel model = new AdapterSingleChoiceModel();
				model.setTitle(getContext().getString(R.string.tdefault));
				model.setId(DefaultIds.DEFAULT_GAME_ID);
				models.add(model);
				if (DefaultIds.DEFAULT_GAME_ID == selectedItem) {
					checkedIndex = 0;
				}

				for (int i = 0; i < _gamePresets.size(); i++) {
					Preset preset = _gamePresets.get(i);
					model = new AdapterSingleChoiceModel();
					model.setTitle(preset.getName());
					model.setSummary(StringsHelper.GetPlayGameSummary(preset.getGuid()));
					model.setId(preset.getId());
					models.add(model);
					//since default choice is zero + offset
					if (preset.getId() == selectedItem) {
						checkedIndex = i + 1;
					}
				}
				break;
			}
		}
		return new Pair<ArrayList<AdapterSingleChoiceModel>, Integer>(models,checkedIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stores the adapter's item id for the clicked row as either the normal play mode or the
		// game preset id, chosen by the current type mode.
		if (SettingsHelper.getSettingsUtils().getPlayTypeMode() == EPlayTypeMode.NORMAL.value) {
			SettingsHelper.getSettingsUtils().setPlayModeNormal((int) parent.getAdapter().getItemId(position));
		} else {
			SettingsHelper.getSettingsUtils().setPlayGamePresetId((int) parent.getAdapter().getItemId(position));
		}
		// The labels are refreshed before the dialog is cancelled, so the panel shows the new
		// choice as the dialog closes.
		reloadPlayInfo();
		if (_dialog != null) {
			_dialog.cancel();
		}
	}

	// methods to draw selected Mode
	@Override
	public void onDrawBeforeSuper(Canvas canvas, AdvancedImageButton parent) {
		// A selected button gets the gradient with the top line drawn over it. An unselected one
		// is painted only while touched.
		if (parent.getTag() != null) { //since .setTag(null) by default
			if ((Boolean) parent.getTag()) {
				fillGradient(canvas);
				drawTopLine(canvas);
			} else {
				if (parent.isTouchedState()) {
					drawOnTouch(canvas);
				}
			}
		}
	}

	@Override
	public void onDrawAfterSuper(Canvas canvas, AdvancedImageButton parent) {
	}

	/**
	 * Fills the whole canvas with the touch colour, then draws a 3-pixel border strip along the
	 * top edge.
	 */
	private void drawOnTouch(Canvas canvas) {
		canvas.drawColor(getResources().getColor(
				R.color.violet_dark_touch_on_pnl));
		Paint borderPaint = new Paint();
		borderPaint.setColor(getResources().getColor(R.color.violet_dark_border));
		canvas.drawRect(0, 0, canvas.getWidth(), 3,
				borderPaint);
	}

	private void drawTopLine(Canvas canvas) {
		Paint borderPaint = new Paint();
		borderPaint.setColor(getResources().getColor(R.color.violet_dark_border));
		// The selected strip is 11 pixels high, thicker than the 3-pixel touch strip.
		canvas.drawRect(0, 0, canvas.getWidth(), 11, borderPaint);
	}

	private void fillGradient(Canvas canvas) {
		Paint backPaint = new Paint();
		// A vertical gradient at the horizontal centre, from the border colour at the top to
		// transparent at the bottom; CLAMP keeps the end colours beyond the range.
		backPaint.setShader(new LinearGradient(canvas.getWidth() / 2, 0, canvas
				.getWidth() / 2, canvas.getHeight(), new int[] {
				getResources().getColor(R.color.violet_dark_border),
				getResources().getColor(R.color.transparent) }, null,
				Shader.TileMode.CLAMP));
		canvas.drawPaint(backPaint);
	}
}
