/*
 * Lays out a block of presentation text as centred, word-wrapped lines on a page of a set size,
 * then draws it. setTextAttributes stores the parameters and runs checkLayout, which calls
 * prepareByParameters with trial font sizes to find one that fits and then lays out once more at
 * 80% of it. setSize should come first, since every layout pass reads _width and _height.
 * prepareByParameters fills _texts with wrapped lines and their rectangles. In split mode it also
 * groups slash-separated parts into pointer rectangles and width fractions. onDraw reads those
 * lines together with _currentPointRect, which picks what is underlined or dimmed.
 */
package com.zallerex.littlereader.help_classes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.presentation_module.common.PresentationTextParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class DrawHelper {
	/**
	 * Result of a layout pass: text too tall, too wide, or fitting the usable area.
	 */
	public enum EPageState {		
		EPageState_HOverflow,
		EPageState_WOverflow,
		EPageState_Normal
	}

	/**
	 * Font file used when the parameters name no font, and the first fallback when a named font
	 * fails to load.
	 */
	private static final String DEFAULT_FONT = "times.ttf";

	private final float kHorizontalOffset = 0.1f;
	private final float kVerticalOffset = 0.5f;

	/**
	 * Extra half line height added for the last line when estimating the text height.
	 */
	private final float verticalLineStep = 0.5f;
	/**
	 * Fractions of the page kept as margin. Usable width is _width minus 10% and usable height is
	 * _height minus 50%.
	 */
	private final float verticalOffset = 0.5f;
	private final float horizontalOffset = 0.1f;

	private int _width;
	private int _height;
	private float _fontSize;
	private String _fontName;
	private PresentationTextParameters _textParameters;

	/**
	 * Wrapped lines from the last layout pass, in display order; every prepareByParameters call
	 * rebuilds them.
	 */
	private ArrayList<TextLine> _texts = new ArrayList<TextLine>();
	/**
	 * Each line's share of the summed line widths. It holds raw widths until the normalising loop
	 * at the end of layout.
	 */
	private ArrayList<Float> _lineProcentage = new ArrayList<Float>();
	/**
	 * Per split part, in the order parts were first met during layout, the fraction of that part's
	 * width taken by each of its rectangles.
	 */
	private ArrayList<ArrayList<Float>> _spliteProcentage = new ArrayList<ArrayList<Float>>();
	/**
	 * Split part number mapped to the rectangles covering its words, one for each line the part
	 * touches.
	 */
	private  Map<Integer, ArrayList<Rect>> _pointerRect = new HashMap<Integer, ArrayList<Rect>>();
	/**
	 * Line rectangles from the last layout, in the same order as _texts.
	 */
	private ArrayList<Rect> _renderRect = new ArrayList<Rect>();
	/**
	 * -1 draws words plainly, -2 underlines every non-blank word, and any other value underlines
	 * that split part and dims the rest.
	 */
	private int _currentPointRect;
	private int _countText;
	private int _countSplits;
	/**
	 * Typeface cache keyed by the requested name; a fallback result is stored under that name too.
	 */
	private HashMap<String, Typeface> _fonts = new HashMap<String, Typeface>();

	/**
	 * Loads a typeface once per name. On failure it falls back in turn to the default font file in
	 * the fonts folder, the default font in the app assets, and finally the platform default
	 * typeface. A failing name is cached with its fallback and not retried.
	 */
	private Typeface getFont(String fontName) {
		if (!_fonts.containsKey(fontName)) {
			Typeface tf;
			try {
				tf = Typeface.createFromFile(new File(Pathes.getFontsPath(), fontName));
			} catch (Exception e) {
				try {
					tf = Typeface.createFromFile(new File(Pathes.getFontsPath(), DEFAULT_FONT));
				} catch (Exception e1) {
					try {
						tf = Typeface.createFromAsset(ContextHelper.getApplication().getAssets(), DEFAULT_FONT);
					} catch (Exception e2) {
						tf = Typeface.create((String) null, Typeface.NORMAL);
					}
				}
			}
			_fonts.put(fontName, tf);
		}
		return _fonts.get(fontName);
	}


	public float getFontSize() {
		return _fontSize;
	}
	public void setFontSize(float fontSize) {
		// Reruns the whole layout at this size with the stored parameters instead of only storing
		// it; the overflow result is discarded.
		prepareByParameters(_textParameters, fontSize);
	}

	public Map<Integer, ArrayList<Rect>> getPointerRectangle() {
		return _pointerRect;
	}

	public ArrayList<Rect> getRenderRect() {
		return _renderRect;
	}
	
	public ArrayList<TextLine> getTextLines() {
		return _texts;
	}

	/**
	 * Height of the first line rectangle, or 0 when layout produced no lines.
	 */
	public int getLineHeight() {
		for (Rect rect : _renderRect) {
			return rect.bottom - rect.top;
		}

	    return 0;
	}
	
	/**
	 * Out-of-range numbers return 0.
	 */
	public int getPartsForSplit(int splitNum) {
	    if (splitNum >= 0 && splitNum < _pointerRect.size()) {
	        return _pointerRect.get(splitNum).size();
	    }

	    return 0;
	}
	
	public int getCountText()
	{
	    return _countText;
	}

	public int getCountSplits() {
			return _countSplits;
	}

	public void setSize( int width, int height) {
	    _width = width;
	    _height = height;
	}

	/**
	 * The index must be below getCountText(); there is no range check here.
	 */
	public float getProcentageForLine( int line) {
	    return _lineProcentage.get(line);
	}

	/**
	 * Width fraction of one rectangle within a split part, or 0 when either index is out of range.
	 */
	public float getProcentageForSplit(int line, int splite) {
	    if (line >= 0 &&  splite >= 0 &&
	    line < _spliteProcentage.size()) 
	    {
	        ArrayList<Float> lineProc = _spliteProcentage.get(line);
	
	        if(splite < lineProc.size()) {
	            return lineProc.get(splite);
	        }
	    }
	
	    return 0;
	}

	public void setCurrentPointRect(int number) {
	    _currentPointRect = number;
	}

	/**
	 * Draws each word at its laid-out rectangle, with one new Paint per line that carries the
	 * current font size and typeface.
	 */
	public void onDraw(Canvas canvas) {
		boolean debugRender = SettingsHelper.getSettingsProgrammer().isProgSetDebugMessages();
		for(int i = 0; i < _texts.size(); i++)
		{
			TextLine text = _texts.get(i);

			Paint mTextPaint = new Paint();

			mTextPaint.setTextSize(_fontSize);
			mTextPaint.setTypeface(getFont(_fontName));
			// With the developer debug setting on, draws green centre crosshairs and each line's
			// rectangle under the text.
			if (debugRender) {
				mTextPaint.setAlpha(150);
				mTextPaint.setColor(Color.GREEN);

				canvas.drawLine(_width / 2, 0, _width / 2, _height, mTextPaint);
				canvas.drawLine(0, _height / 2, _width, _height / 2, mTextPaint);
				canvas.drawRect(text.get_lineRect(), mTextPaint);
			}

			for(int j = 0; j < text.getItems().size(); j++)
			{
				TextWord word = text.getItems().get(j);

				mTextPaint.setColor(word.get_textColor());

				// Underline and alpha are reset for each word because the paint is shared across
				// the line, and the previous word may have changed them.
				if(_currentPointRect != -1)
				{
						if ((mTextPaint.getFlags() & Paint.UNDERLINE_TEXT_FLAG) > 0)
								mTextPaint.setFlags(mTextPaint.getFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

						if (mTextPaint.getAlpha() < 255)
							mTextPaint.setAlpha(255);

						// Blank divider words stay fully opaque and never underlined, so the gaps
						// between parts are not marked.
						if (!word.getValue().trim().isEmpty())
                        {
                            if (_currentPointRect == -2)
                                mTextPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            else
                            {
                                if (_currentPointRect == word.getSplitPartNum())
                                    mTextPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                else
                                    mTextPaint.setAlpha(100);
                            }
                        }
				}

				mTextPaint.setAntiAlias(true);
				// The baseline sits at the rectangle's bottom edge, which is top plus height.
				canvas.drawText(word._value, word._textRect.left, word._textRect.top + word._textRect.height(), mTextPaint);
			}
		}
	}

	/**
	 * Binary search on font size between 6 and the parameters' size, or 900 if that size is not
	 * positive. A fitting trial raises the floor and is remembered; an overflow lowers the
	 * ceiling; the search stops once the range is under 5. Example with a maximum of 40: 23 fits,
	 * 31.5 overflows, 27.25 fits, and the range is now 4.25, so the final layout uses 0.8 × 27.25
	 * = 21.8. If nothing fits, 0.8 × 6 is used.
	 */
	public void checkLayout() {
		if (_textParameters == null) {
			return;
		}

		float fontSizeMax = _textParameters.getFontSize() <= 0 ? 900f : _textParameters.getFontSize();
		float fontSizeMin = 6f;
		float checkPoint = (fontSizeMax + fontSizeMin) / 2f;
		float bestRes = 6;
		do {

			if (prepareByParameters(_textParameters, checkPoint) == EPageState.EPageState_Normal) {
				bestRes = checkPoint;
				fontSizeMin = checkPoint;
			} else {
				fontSizeMax = checkPoint;
			}
			checkPoint = (fontSizeMax + fontSizeMin) / 2f;
		} while( fontSizeMin + 5 <= fontSizeMax );
		prepareByParameters(_textParameters, 0.8f * bestRes);
	}

	public void setTextAttributes(PresentationTextParameters item ) {
	    _textParameters = item;
	    checkLayout();
	}


	/**
	 * One layout pass at a given font size. It clears the earlier results, applies letter case,
	 * wraps words, centres the lines, builds split rectangles when supported and reports any
	 * overflow. The results stay in the fields even on overflow, so the last call decides what
	 * onDraw shows.
	 */
	public EPageState prepareByParameters(PresentationTextParameters item, float fontSize) {
		// Only both sizes equal to -1 count as unsized. This early return, and the one for a null
		// item, leaves the previous layout untouched.
		if ((_width == -1 && _height == -1) || item == null) {
			return EPageState.EPageState_Normal;
		}

		float maxLineWidth = 0;
		float textHeight = 0;

		_currentPointRect = -1;
		_texts.clear();
		_lineProcentage.clear();
		_spliteProcentage.clear();
		_pointerRect.clear();
		_renderRect.clear();

		// Example: a 1000 by 800 page gives 900 by 400 usable pixels.
		float width = _width - (_width * horizontalOffset);
		float height = _height - (_height * verticalOffset);


	    // Empty text leaves the fields cleared and reports Normal, since both measurements are
	    // still zero.
	    if (item.getText() == null || item.getText().isEmpty()) {
	        if (maxLineWidth > width) {
	            return EPageState.EPageState_WOverflow;
	        }
	        else if (textHeight > height) {
	            return EPageState.EPageState_HOverflow;
	        }
	        return EPageState.EPageState_Normal;
        }

		String lineS;
		// CAPITALIZE leaves the text as is here. It is applied later: to the first word of each
		// paragraph in normal mode, and to the first fragment of every word in split mode.
		switch (item.getLetterCase()) {
			case UPPER:
				lineS = item.getText().toUpperCase();
				break;
			case LOWER:
				lineS = item.getText().toLowerCase();
				break;
			case CAPITALIZE:
			default: {
				lineS = item.getText();
				break;
			}
		}

	    _fontName = item.getFontName() != null ? item.getFontName() : DEFAULT_FONT;
	    _fontSize = fontSize;

	    Paint mTextPaint = new Paint();
		mTextPaint.setTextSize(_fontSize);
		mTextPaint.setTypeface(getFont(_fontName));
	    Rect line = new Rect();
		// Tight bounds of the whole text at this size; their height serves as the per-line height
		// while wrapping.
		mTextPaint.getTextBounds(lineS, 0, lineS.length(), line);
	    int lineHeight = line.height();

	    boolean split = item.getDisplayMode().contains(Common.EDisplayMode.SPLIT);
	    String divider = item.isDoubleSpace() ? "  " : " ";

		TextLine currentLine = new TextLine();

	    // nextLine is a copy of currentLine taken before the newest word is added. When that word
	    // overflows, the line without it can be stored.
	    TextLine nextLine = new TextLine(currentLine);

	    maxLineWidth = 0;
	    textHeight = 0;
	    // counts split parts; its parity picks the colour of the current part
	    int rectnumber = 0;

	    _countSplits = 0;

	    // Split part number given to each word; it rises by one at every slash.
	    int textWordWithPoint = 0;

	    boolean existSplite = false;

	    // Paragraphs split on CRLF and words on single spaces; the empty pieces left by repeated
	    // spaces are skipped below.
	    String[] paragraphs = lineS.split("\r\n");
	    for (String paragraph : paragraphs) {
	        String[] words = paragraph.split(" ");
	        for(int i = 0; i < words.length; i++)
	        {
	            String word = words[i];

	            if( !word.trim().isEmpty() )
	            {
		            if (!split) {
                        if (currentLine.getLength() != 0)
                        {
                            currentLine.appendText(new TextWord(divider));
                        }

		                // Slashes only mark split points, so they are removed outside split mode.
		                TextWord element = new TextWord(word.replace("/", ""));

		                if (item.getLetterCase() == Common.ELetterCase.CAPITALIZE && i == 0) {
			                element.setValue(WordUtils.capitalize(element.getValue()));
		                }

                        if( item.getForeColor() != 0 )
                            element.setTextColor(item.getForeColor());

		                currentLine.appendText(element);

                        // If the line with the new word is wider than the usable width, the
                        // previous line is stored and the word starts a new line on its own.
                        mTextPaint.getTextBounds(currentLine.getLineValue(), 0, currentLine.getLineValue().length(), line);
		                if (line.width() > width) {
                            mTextPaint.getTextBounds(nextLine.getLineValue(), 0, nextLine.getLineValue().length(), line);

                    	    if (line.width() > maxLineWidth) {
							    maxLineWidth = line.width();
						    }

						    _texts.add(nextLine);

			                currentLine = new TextLine();
                            currentLine.appendText(element);

                            nextLine = new TextLine(currentLine);

                    	    // Each wrapped line adds the per-line height plus the font leading to
                    	    // the height estimate.
                    	    textHeight += lineHeight + mTextPaint.getFontMetricsInt().leading;
		                }
		                else {
			                nextLine = new TextLine(currentLine);
		                }


	    			}
	    			else {
				        // Holds this word's fragments so they can move together to a new line on
				        // overflow.
				        ArrayList<TextWord> _lineArray = new ArrayList<TextWord>();

				        if (currentLine.getLength() != 0) {
				            // The divider takes the current part number and its colour, so it
				            // belongs to the part before it.
				            TextWord split_el_empty = new TextWord(divider, textWordWithPoint);
				            split_el_empty.setTextColor(((rectnumber % 2) != 0) ? item.getForeColor2() : item.getForeColor1());
				            currentLine.appendText(split_el_empty);
				        }


				        boolean firstWord = true;
				        boolean slashExist;
				        String slitWord;

				        // Cuts the word at each slash. For example, "un/der/stand" gives "un",
				        // "der" and "stand" with consecutive part numbers and colours 1, 2, 1. The
				        // next word continues the part of "stand", because parts end only at
				        // slashes.
				        while(!word.isEmpty())
				        {
				            slashExist = false;
				            int l = word.indexOf('/');
				            if (l == -1) {
				                slitWord = word;
				                word = "";
				            }
				            else {
				                slitWord = word.substring(0, 0 + l);
				                slashExist = true;
				                word = word.substring(slitWord.length() + 0 + "/".length(), word.length());

				                existSplite = true;
				            }

				            if(item.getLetterCase() == Common.ELetterCase.CAPITALIZE && firstWord) {
				                slitWord = WordUtils.capitalize(slitWord);
				            }

				            // An empty fragment comes from a leading or doubled slash. It still
				            // advances the part number, except in the last word of the paragraph.
				            if(slitWord.isEmpty()) {
								if (slashExist && (i != words.length - 1)) {
				                    textWordWithPoint += 1;
				                    rectnumber++;
				                }
				                firstWord = false;
				                continue;
				            }

				            TextWord split_el = new TextWord(slitWord, textWordWithPoint);
				            split_el.setTextColor(((rectnumber % 2) != 0) ? item.getForeColor2() : item.getForeColor1());

				            _lineArray.add(split_el);
				            currentLine.appendText(split_el);

				            if( slashExist ) {
				                textWordWithPoint += 1;
				                rectnumber++;
				            }

				            firstWord = false;

				        }

                        mTextPaint.getTextBounds(currentLine.getLineValue(), 0, currentLine.getLineValue().length(), line);
                        if (line.width() > width) {
                            mTextPaint.getTextBounds(nextLine.getLineValue(), 0, nextLine.getLineValue().length(), line);

                            if (line.width() > maxLineWidth) {
                                maxLineWidth = line.width();
                            }

                            // An empty previous line is not stored; this happens when the first
                            // word already overflows.
                            if (nextLine.getLength() != 0) {
                                _texts.add(nextLine);
                            }

                            currentLine = new TextLine();

							// The whole word moves to the new line, but the divider before it does
							// not.
							for(TextWord elem : _lineArray) {
	                            currentLine.appendText(elem);
			                }

			        		nextLine = new TextLine(currentLine);

			        		textHeight += lineHeight + mTextPaint.getFontMetricsInt().leading;
			    		}
			    		else {
			        		nextLine = new TextLine(currentLine);
		        		}
					}

				}
	        }
	    }

		// The last line adds its bounds height plus half of that height again; for example, 20
		// pixels count as 30.
		if (nextLine.getLength()  != 0)
        {
			mTextPaint.getTextBounds(nextLine.getLineValue(), 0, nextLine.getLineValue().length(), line);
			int w = line.width();
			textHeight += line.height() + line.height() * verticalLineStep;

			if (w > maxLineWidth) {
				maxLineWidth = w;
			}

			_texts.add(nextLine);
		}

		// One more than the number of part boundaries seen, so the count is 1 when there are no
		// slashes.
		_countSplits = rectnumber + 1;

		// Split rectangles are built only when a slash was found and the parameters mark the audio
		// as split.
		boolean support = (existSplite && item.isAudioSplited());

		Map<Integer, ArrayList<Integer>> spliteSizes = null;
		if (support) {
			_pointerRect = new HashMap<Integer, ArrayList<Rect>>();
			_spliteProcentage = new ArrayList<ArrayList<Float>>();

			spliteSizes = new LinkedHashMap<Integer, ArrayList<Integer>>();
		}

		// linpixel is the absolute sum of ascent (negative) and descent; for example, -30 and 8
		// give 22. step is the bottom metric plus leading, used as the gap between lines.
		int linpixel = Math.abs(mTextPaint.getFontMetricsInt().descent + mTextPaint.getFontMetricsInt().ascent);
		int step = mTextPaint.getFontMetricsInt().bottom + mTextPaint.getFontMetricsInt().leading;

		// Block height is n line boxes plus n-1 gaps, with top placed half of it above the page
		// middle. Example: 3 lines, linpixel 22 and step 10 give 86, so top is _height/2 - 43.
		int topstartCenterScreen = (_texts.size() * linpixel) + (_texts.size() - 1) * step;
		int top = _height / 2 - (topstartCenterScreen / 2);
		int startpos_x = _width / 2;
		int startpos_y = _height / 2;

		_countText = _texts.size();

		// Each line's word order is reversed after wrapping, so the position and split-rectangle
		// passes below see the reversed order.
		if (item.isRightToLeft()) {
			for (TextLine currentText : _texts) {
				Collections.reverse(currentText.getItems());
			}
		}

		float countWidth = 0;

		for(int i = 0; i < _texts.size(); i++) {
			TextLine currentText = _texts.get(i);

			float widthText = mTextPaint.measureText(currentText.getLineValue());
			countWidth += widthText;

			_lineProcentage.add(widthText);

			// Centres the line horizontally on the middle of the page.
			int beginX = (int) (startpos_x - (widthText / 2.0f));

	        // A single line is centred on the page middle. Several lines stack down from top, each
	        // one linpixel plus step below the previous.
	        if (_texts.size() > 1) {
	            currentText.setLineRect(beginX, (step * i + top + linpixel * i),
	                    ((int) widthText + beginX),
	                    (step * i + top + linpixel * i + linpixel));
	        } else {
	            currentText.setLineRect(beginX, startpos_y - linpixel / 2,
	                    ((int) widthText + beginX), startpos_y - linpixel / 2 + linpixel);
	        }

			currentText.calculateTextLocation(_fontSize, getFont(_fontName));

			_renderRect.add(currentText.get_lineRect());

			// Merges consecutive words of the same split part into one rectangle per line. A part
			// that carries on to another line gets another rectangle there, and each rectangle's
			// width is recorded for the fractions.
			if (support) {
	            int currentPointNum = -1;
				ArrayList<Integer> ww = null;
				ArrayList<Rect> valu = null;
				Rect pointer = null;
				for(int w = 0; w < currentText.getItems().size(); ++w) {
					TextWord word = currentText.getItems().get(w);
	                // When the part number changes, the finished rectangle is stored under the
	                // previous part.
	                if (w != 0 && currentPointNum != -1 && currentPointNum != word.getSplitPartNum()) {
	                    if (pointer != null) {
	                        _pointerRect.get(currentPointNum).add(pointer);
							spliteSizes.get(currentPointNum).add(pointer.width());

	                        pointer = null;
	                    }
	                }

	                currentPointNum = word.getSplitPartNum();

					boolean noCombine = true;

	                if (_pointerRect.containsKey(word.getSplitPartNum())) {
	                    valu = _pointerRect.get(word.getSplitPartNum());
	                    ww = spliteSizes.get(word.getSplitPartNum());
	                    noCombine = false;
	                }

	                if (noCombine) {
						valu = new ArrayList<Rect>();
	                    _pointerRect.put(word.getSplitPartNum(), valu);

						ww = new ArrayList<Integer>();
						spliteSizes.put(word.getSplitPartNum(), ww);
	                }

					// A part's rectangle starts at its first non-blank word, and each later word
					// widens it to the right by that word's width.
					if( pointer == null )
					{
						if( !word._value.trim().isEmpty() )
                            pointer = word._textRect;
					}
					else
                    {
                        // a divider before another split part is not added to the current part
                        if( word._value.trim().isEmpty() &&
                            currentText.getItems().size() > (w + 1) &&
                            currentText.getItems().get(w + 1).getSplitPartNum() != currentPointNum )
                        {

                        }
                        else
                        {
                            pointer = new Rect(pointer.left, pointer.top, pointer.right + word._textRect.width(), pointer.bottom);
                        }
                    }
				}

				// Stores the part still open at the end of the line.
				if( pointer != null )
				{
                    valu.add(pointer);
					ww.add(pointer.width());
				}
			}
		}

		if(support) {
			ArrayList<Float> smallSplite;
			// Example: rectangle widths 120 and 80 in one part give 0.6 and 0.4.
			for (ArrayList<Integer> it : spliteSizes.values()) {
				int sum = 0;

				for (Integer item2 : it) sum += item2;

				smallSplite = new ArrayList<Float>();

				for (int j = 0; j < it.size(); ++j) {
					float proc = (float) it.get(j) / (float) sum;
					smallSplite.add(proc);
				}

				_spliteProcentage.add(smallSplite);
			}
		}

		// Example: line widths 300 and 100 give 0.75 and 0.25.
		for(int i = 0; i < _lineProcentage.size(); i++) {
			float proc = _lineProcentage.get(i) / countWidth;
			_lineProcentage.set(i, proc);
		}

		// Width overflow is reported ahead of height overflow.
		if (maxLineWidth > width) {
			return EPageState.EPageState_WOverflow;
		}
		else if (textHeight > height) {
			return EPageState.EPageState_HOverflow;
		} else {
			return EPageState.EPageState_Normal;
		}
	}
}
