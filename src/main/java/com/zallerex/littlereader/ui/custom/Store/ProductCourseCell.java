/*
 * Store list cell for a product that shows either its plain local description or, when the product
 * has a nonzero specific preview type, a two-column preview built from its specific description.
 * setItem chooses the mode. In column mode it defers the work to calculateColumns, which wraps the
 * text against the measured width of the left column TextView and returns at most two blocks of
 * text. Both modes share one view, so each setItem first hides both description panels by alpha
 * and then shows one.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.help_classes.TextLine;
import com.zallerex.littlereader.help_classes.TextWord;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;

public class ProductCourseCell extends CellCommon{
	private TextView _normalDescription;
	private TextView _specDescLeft;
	private TextView _specDescRight;
	private View _backSpecText;

	public ProductCourseCell() {
	}

	@Override
	protected int layoutId() {
		return R.layout.view_storecell_product_advanced2;
	}

	@Override
	protected View initializeView() {
		View result = super.initializeView();
		_normalDescription = (TextView) result.findViewById(R.id.textAdvanced);
		_specDescLeft = (TextView) result.findViewById(R.id.txt_left);
		_specDescRight = (TextView) result.findViewById(R.id.txt_right);
		_backSpecText = result.findViewById(R.id.pnlAdvanced);
		return result;
	}

	@Override
	public void setItem(StoreCommon.IStoreCellItem item) {
		super.setItem(item);
		if(item!=null){
			// Every non-null item given to this cell must be an SAProductMain, or this cast throws
			// ClassCastException.
			final SAProductMain productMain = (SAProductMain)getItem();
			// Both panels start hidden, so the panel of a previously bound product stays hidden
			// until the new mode is chosen.
			_normalDescription.setAlpha(0);
			_backSpecText.setAlpha(0);
			if(productMain.getSpecificPreviewType()!=0){
				// Deferred so the column width is known when lines are measured
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						try{
							// Any exception in here is swallowed, which leaves both panels at
							// alpha 0 as set above.
							Pair<String,String> txts = calculateColumns(productMain.getSpecificDescription());
							_normalDescription.setAlpha(0);
							_backSpecText.setAlpha(255);
							_specDescLeft.setText(txts.first);
							_specDescRight.setText(txts.second);
						}catch(Exception e){}
					}
				}, 1L);
			}
			else{
				_normalDescription.setAlpha(255);
				_backSpecText.setAlpha(0);
				_normalDescription.setText(productMain.getLocalDescription());
			}
		}
	}

	/**
	 * Splits desc into paragraphs on "~~", segments on "&&", lines on "\r\n" and words on spaces,
	 * then wraps the words greedily into TextLines. Lines are packed into the left column and then
	 * the right, five at a time, or with whatever is pending when a new "~~" paragraph starts, so
	 * each paragraph after the first opens a new column. Once both columns hold lines, all
	 * remaining text is dropped. Every returned line ends with "\r\n". desc must be non-null.
	 */
	public Pair<String,String> calculateColumns(String desc){
		String[] paragraphs = desc.split("~~");
		ArrayList<TextLine> lines = new ArrayList<>();
		ArrayList<TextLine> linesLeft = new ArrayList<>();
		ArrayList<TextLine> linesRight = new ArrayList<>();
		// Usable text width in pixels less a 5 px margin: a 300 px view with 10 px padding on each
		// side gives 300-10-10-5 = 275.
		int neededLength = _specDescLeft.getWidth()-_specDescLeft.getPaddingLeft()-_specDescLeft.getPaddingRight()-5;
		Paint testPaint = new Paint();
		testPaint.setTextSize(_specDescLeft.getTextSize());
		testPaint.setTypeface(_specDescLeft.getTypeface());

		TextLine currentLine = new TextLine();
		Rect bounds = new Rect();
		for(String par : paragraphs){
			// At each paragraph after the first, the unfinished line and any pending lines (even
			// fewer than five) fill the next empty column.
			if(linesLeft.size() > 0 && linesRight.size() > 0){
				break;
			}
			else if(lines.size() > 0 || !currentLine.getLineValue().trim().isEmpty()){
				if(!currentLine.getLineValue().trim().isEmpty()){
					lines.add(currentLine);
					currentLine = new TextLine();
				}
				if(linesLeft.size() == 0){
					linesLeft.addAll(lines);
				}
				else if(linesRight.size() == 0){
					linesRight.addAll(lines);
				}
				lines.clear();
			}
			String[] ps = par.split("&&");



			for(String p : ps){
				if(linesLeft.size() > 0 && linesRight.size() > 0){
					break;
				}
				// An "&&" boundary ends the current line, and that line counts toward the
				// five-line batch like any wrapped line. The "\r\n" loop below does the same.
				if(!currentLine.getLineValue().trim().isEmpty()){
					lines.add(currentLine);
					if(lines.size()==5){
						if(linesLeft.size() == 0){
							linesLeft.addAll(lines);
						}
						else if(linesRight.size() == 0){
							linesRight.addAll(lines);
						}
						lines.clear();
					}
					currentLine = new TextLine();
				}
				String[] lns = p.split("\r\n");
				for(String ln: lns){
					if(linesLeft.size() > 0 && linesRight.size() > 0){
						break;
					}
					if(!currentLine.getLineValue().trim().isEmpty()){
						lines.add(currentLine);
						if(lines.size()==5){
							if(linesLeft.size() == 0){
								linesLeft.addAll(lines);
							}
							else if(linesRight.size() == 0){
								linesRight.addAll(lines);
							}
							lines.clear();
						}
						currentLine = new TextLine();
					}
					String[] words = ln.split(" ");
					for(int wID=0; wID<words.length; wID++){
						if(linesLeft.size() > 0 && linesRight.size() > 0){
							break;
						}
						String word = words[wID];

						if(word.trim().isEmpty()){
							continue;
						}
						else{
							if(currentLine.getLength()!=0){
								currentLine.appendText(new TextWord(" "));
							}
							TextWord newWord = new TextWord(word);
							currentLine.appendText(newWord);
							// Measures the whole line with the new word added. If the width
							// reaches neededLength, the word moves to a fresh line. With
							// neededLength 275, a line that grows from 250 to 290 px keeps its
							// earlier words, and the new word starts the next line.
							testPaint.getTextBounds(currentLine.getLineValue(), 0, currentLine.getLineValue().length(), bounds);
							if(bounds.width()>=neededLength){
								currentLine.removeText(newWord);
								lines.add(currentLine);
								if(lines.size()==5){
									if(linesLeft.size() == 0){
										linesLeft.addAll(lines);
									}
									else if(linesRight.size() == 0){
										linesRight.addAll(lines);
									}
									lines.clear();
								}
								currentLine = new TextLine();
								currentLine.appendText(newWord);
							}
						}
					}
				}
			}
		}

		// Flushes the last partial line and any pending lines into the next empty column. This is
		// skipped once both columns are filled.
		if(!currentLine.getLineValue().trim().isEmpty() && !(linesLeft.size() > 0 && linesRight.size() > 0)){
			lines.add(currentLine);
			if(linesLeft.size() == 0){
				linesLeft.addAll(lines);
			}
			else if(linesRight.size() == 0){
				linesRight.addAll(lines);
			}
			lines.clear();
		}

		StringBuilder leftBuilder = new StringBuilder();
		StringBuilder rightBuilder = new StringBuilder();

		for(TextLine l : linesLeft){
			leftBuilder.append(l.getLineValue());
			leftBuilder.append("\r\n");
		}
		for(TextLine l : linesRight){
			rightBuilder.append(l.getLineValue());
			rightBuilder.append("\r\n");
		}

		Pair<String,String>  result = new Pair<String, String> (leftBuilder.toString(),
				rightBuilder.toString());
		return result;
	}
}
