/*
 * Stands in for the OTP view library's OtpView (com.mukesh, not served here), written from the
 * app's callers: an EditText that takes at most itemCount characters and draws them one per item
 * box, each box on the item background. The layout's android:background is that item background.
 * Characters are drawn as the transformation method shows them, so android:inputType
 * numberPassword starts masked and setMaskingChar switches the mask. The completion listener
 * hears the code when typing fills the last item.
 */
package com.mukesh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private int itemCount;
    private final int itemSize, itemSpacing;
    private Drawable itemBackground;
    private OnOtpCompletionListener completionListener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemSize = Math.round(48 * density);
        itemSpacing = Math.round(8 * density);
        // The view's own background is drawn once per item instead of behind the whole row
        itemBackground = getBackground();
        setBackground(null);
        setCursorVisible(false);
        setItemCount(4);
    }

    public void setItemCount(int count) {
        itemCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        requestLayout();
    }

    public void setItemBackground(Drawable background) {
        itemBackground = background;
        invalidate();
    }

    /** A null char shows the characters as typed. */
    public void setMaskingChar(String maskingChar) {
        setTransformationMethod(maskingChar == null ? null : new Mask(maskingChar.charAt(0)));
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only a change that adds characters completes; re-setting the same text (as a new mask
        // does) must not report the code again.
        if (completionListener != null && lengthAfter > lengthBefore && text.length() == itemCount) {
            completionListener.onOtpCompleted(text.toString());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + itemCount * itemSize
                + Math.max(0, itemCount - 1) * itemSpacing;
        int height = getPaddingTop() + getPaddingBottom() + itemSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText() == null ? "" : getText();
        TransformationMethod method = getTransformationMethod();
        CharSequence shown = method == null ? text : method.getTransformation(text, this);
        TextPaint paint = new TextPaint(getPaint());
        paint.setColor(getCurrentTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds("0", 0, 1, bounds);
        int top = getPaddingTop();
        for (int i = 0; i < itemCount; i++) {
            int left = getPaddingLeft() + i * (itemSize + itemSpacing);
            if (itemBackground != null) {
                itemBackground.setBounds(left, top, left + itemSize, top + itemSize);
                itemBackground.draw(canvas);
            }
            if (i < shown.length()) {
                canvas.drawText(shown, i, i + 1, left + itemSize / 2f,
                        top + (itemSize + bounds.height()) / 2f, paint);
            }
        }
    }

    /** Shows every character as the masking char. */
    private static class Mask implements TransformationMethod {
        final char maskingChar;

        Mask(char maskingChar) {
            this.maskingChar = maskingChar;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // A live view of the source, so text typed later is masked too
            return new CharSequence() {
                public int length() {
                    return source.length();
                }

                public char charAt(int index) {
                    return maskingChar;
                }

                public CharSequence subSequence(int start, int end) {
                    return new String(new char[end - start]).replace('\0', maskingChar);
                }

                public String toString() {
                    return subSequence(0, length()).toString();
                }
            };
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                Rect previouslyFocusedRect) {
            // the mask is the same with or without focus
        }
    }
}
