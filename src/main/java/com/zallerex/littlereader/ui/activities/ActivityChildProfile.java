/*
 * Edits a child profile through a form of name and description fields plus a row of picture cells
 * built in code. The intent's edit flag and id decide whether an existing profile is loaded. The
 * chosen picture lives in _image, and it survives recreation through the saved state. Tapping a
 * cell stores its tag and rebuilds the row so the highlight moves. Save either creates a profile
 * with the next sort number or updates the loaded one, then closes with RESULT_OK.
 */
package com.zallerex.littlereader.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.littlereader.entities.ChildProfile;
import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.help_classes.StringsHelper;
import com.zallerex.littlereader.intents.IntentChildProfile;
import com.zallerex.littlereaderandroid.R;

/**
 * Adds a child profile (EditMode false) or edits the profile ProfileId (EditMode true): name,
 * one of the four default pictures, and description. Save returns RESULT_OK.
 */
public class ActivityChildProfile extends ActivityFlurry implements View.OnClickListener {
	/**
	 * Saved-state key for the chosen picture name.
	 */
	private static final String IMAGE = "Image";

	private EditText _edtName;
	private EditText _edtDescription;
	private LinearLayout _pnlImages;
	/**
	 * The profile being edited; null while adding, the new profile is created on save.
	 */
	private ChildProfile _profile;
	private String _image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and again in onResume, so code that reads the application's current
		// activity finds this screen.
		ContextHelper.getApplication().setCurrentActivity(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_child_profile);

		_edtName = (EditText) findViewById(R.id.edtChildName);
		_edtDescription = (EditText) findViewById(R.id.edtChildDescription);
		_pnlImages = (LinearLayout) findViewById(R.id.pnlChildImages);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		IntentChildProfile intent = new IntentChildProfile(getIntent());
		if (intent.isEditMode())
			_profile = ChildProfileHelper.getById(intent.getProfileId());

		// The title, and later save, depend on whether a profile was found, not on the edit flag.
		// An id with no profile therefore gives the add screen and a new profile on save.
		setTitle(getString(_profile != null ? R.string.edit_child_profile : R.string.add_child_profile));
		_image = ImageHelper.DefaultChildImages[0];
		if (_profile != null) {
			ChildProfileHelper.checkProfileImage(_profile);
			_image = _profile.getImage();
			// The fields are filled only on first creation; after recreation the EditTexts restore
			// the user's own text.
			if (savedInstanceState == null) {
				_edtName.setText(_profile.getChildName());
				_edtDescription.setText(_profile.getDescription());
			}
		}
		// The saved choice overrides the profile's picture, so a pick made before a rotation
		// survives it.
		if (savedInstanceState != null)
			_image = savedInstanceState.getString(IMAGE, _image);

		loadImages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ContextHelper.getApplication().setCurrentActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(IMAGE, _image);
	}

	/**
	 * One cell per default picture, captioned with its name; the chosen one is highlighted.
	 */
	private void loadImages() {
		_pnlImages.removeAllViews();
		// Example: a btn_exit_height of 48 px gives 96 px pictures and 96 / 10 = 9 px of padding
		// around each cell.
		int size = getResources().getDimensionPixelSize(R.dimen.btn_exit_height) * 2;
		for (String imageName : ImageHelper.DefaultChildImages) {
			LinearLayout cell = new LinearLayout(this);
			cell.setOrientation(LinearLayout.VERTICAL);
			// The tag carries the picture name that onClick reads back.
			cell.setTag(imageName);
			cell.setOnClickListener(this);
			cell.setPadding(size / 10, size / 10, size / 10, size / 10);
			// The highlight is set only while the cells are built, so a new pick needs the whole
			// row rebuilt.
			if (imageName.equals(_image))
				cell.setBackgroundResource(R.color.back_color_violet);

			ImageView image = new ImageView(this);
			image.setImageBitmap(ImageHelper.getChildImage(imageName));
			cell.addView(image, new LinearLayout.LayoutParams(size, size));

			TextView caption = new TextView(this);
			caption.setText(StringsHelper.getDefaultChildImageName(imageName));
			cell.addView(caption, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			_pnlImages.addView(cell);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave:
				save();
				break;
			case R.id.btnCancel:
				finish();
				break;
			default:
				// a picture cell
				_image = (String) v.getTag();
				// The row is rebuilt so the highlight moves to the tapped cell.
				loadImages();
				break;
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The action bar's Up arrow closes the screen like Cancel, without saving.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void save() {
		String name = _edtName.getText().toString().trim();
		ChildProfile profile = _profile;
		if (profile == null) {
			// A new profile goes after the others.
			int sortNum = ChildProfileHelper.getFinalSortNum();
			name = ChildProfileHelper.checkChildName(name);
			profile = ChildProfileHelper.createProfile();
			profile.setSortKey(sortNum);
		} else if (!name.equals(profile.getChildName())) {
			// The profile's own name does not count as taken.
			name = ChildProfileHelper.checkChildName(name);
		}

		// The name is stored trimmed, the description as typed.
		profile.setChildName(name);
		profile.setImage(_image);
		profile.setDescription(_edtDescription.getText().toString());
		// The same call stores both a newly created profile and an edited one.
		ChildProfileHelper.update(profile);

		// Only save sets RESULT_OK; Cancel, Up and Back finish with the default RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}
}
