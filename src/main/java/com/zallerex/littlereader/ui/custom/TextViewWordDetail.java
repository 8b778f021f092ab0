/*
 * Shows text split on slashes in two colours and can draw a thin grey line along its top edge,
 * bottom edge or both, either solid or fading to white. prepareWithText turns the text into HTML:
 * the part before the first slash is red and every later part is blue. onDraw paints the text
 * first and then adds lines as chosen by setDrawLinesMode and setDrawLinesType. The mode starts at
 * -1, which draws no line.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWordDetail extends TextView {
	/**
	 * Values for setDrawLinesMode; onDraw ignores any other value.
	 */
	public static final int LINE_TOP = 0;
	public static final int LINE_BOTTOM = 1;
	public static final int LINES_BOTTOM_TOP = 2;
	
	/**
	 * Value for setDrawLinesType that gives a left-to-right fade; any other type gives a solid
	 * grey line.
	 */
	public static final int GRADIENT_MODE = 1;
	
	/**
	 * -1 is the default and makes onDraw skip line drawing entirely.
	 */
	private int _drawLinesMode = -1;
	private int _drawLinesType = -1;
	
	private final static String FontRed = "<font color='red'>";
	private final static String FontBlue = "<font color='blue'>";
	private final static String FontClose = "</font>";
	
	public int getDrawLinesMode(){
		return _drawLinesMode;
	}
	
	public int getDrawLinesType(){
		return _drawLinesType;
	}

	public void setDrawLinesType(int drawLinesType){
		_drawLinesType = drawLinesType;
	}
	
	public TextViewWordDetail(Context context) {
		super(context);
	}
	
	public TextViewWordDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TextViewWordDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawLinesMode(int mode){
		_drawLinesMode = mode;
	}
	
	/**
	 * Trace: "a/b/c" becomes red "a", blue "b", blue "c", and the slashes are dropped. Text with
	 * no slash becomes a single red run, and "a/" ends with an empty blue run. text must not be
	 * null.
	 */
	public void prepareWithText(String text){
		StringBuilder builder = new StringBuilder();
		boolean firstPass = true;
		int pos;
		// Each pass cuts off everything up to the first slash, so the loop runs once per slash
		// plus once for the final part.
		do {
			pos = text.indexOf('/');
			// Only the first part opens red. Each later part is opened by the FontBlue appended at
			// the end of the previous pass.
			if (firstPass) {
				builder.append(FontRed);//<font color='red'>
				firstPass = false;
			}
			if (pos > -1) {
				String s = text.substring(0, pos);
				text = text.substring(pos + 1);
				builder.append(s);
				builder.append(FontClose);//</font>
				builder.append(FontBlue);//<font color='blue'>
			} else {
				builder.append(text);
				builder.append(FontClose);//</font>
			}
		} while(pos != -1);
		setText(Html.fromHtml(builder.toString()));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The parent draws first, so the lines are painted over the text and background.
		super.onDraw(canvas);
		if(_drawLinesMode != -1){
			Paint paint = new Paint();
			paint.setAlpha(150);
			switch (_drawLinesMode) {
			case LINE_TOP:
				if(_drawLinesType == GRADIENT_MODE){
					// Grey at x=0 fading to white at the right edge. CLAMP holds the end colours
					// outside that range.
					Shader shader = new LinearGradient(0,0,getWidth(),0, 0xff888888, 0xffffffff, Shader.TileMode.CLAMP);
					paint.setShader(shader);
				} else {
					paint.setColor(0xff888888);
				}
				canvas.drawLine(0, 0, getWidth(), 0, paint);
				break;
			case LINE_BOTTOM:
				if(_drawLinesType == GRADIENT_MODE){
					// getHeight()-1 keeps the line on the last pixel row inside the view.
					Shader shader = new LinearGradient(0,getHeight()-1,getWidth(),getHeight()-1, 0xff888888, 0xffffffff, Shader.TileMode.CLAMP);
					paint.setShader(shader);
				} else {
					paint.setColor(0xff888888);
				}
				canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
				break;
			case LINES_BOTTOM_TOP:
				// A Paint holds one shader, so the second setShader replaces the first. Both
				// gradients vary only along x, so both lines still fade from grey on the left to
				// white on the right.
				if(_drawLinesType == GRADIENT_MODE){
					Shader shader = new LinearGradient(0,0,getWidth(),0, 0xff888888, 0xffffffff, Shader.TileMode.CLAMP);
					paint.setShader(shader);
					shader = new LinearGradient(0,getHeight()-1,getWidth(),getHeight()-1, 0xff888888, 0xffffffff, Shader.TileMode.CLAMP);
					paint.setShader(shader);
				} else {
					paint.setColor(0xff888888);
				}
				canvas.drawLine(0, 0, getWidth(), 0, paint);
				canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
				break;

			default:
				break;
			}
		}
	}
}
