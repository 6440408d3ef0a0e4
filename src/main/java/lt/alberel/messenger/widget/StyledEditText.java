/*
 * Compound input field built from an inflated layout with a left icon, an EditText, a read-only
 * TextView and an eye icon. The editable attribute decides which of the EditText or TextView is
 * visible. The password attribute masks input and lets the eye icon toggle masking. Text and hint
 * are written to both views, and getText reads the visible one.
 */
package lt.alberel.messenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevik.pxm.R;

public class StyledEditText extends RelativeLayout implements View.OnClickListener {
    private EditText editText;
    private ImageView ivShowHide;
    private TextView textView;


    /**
     * The only constructor takes attributes, so the view is meant to be created from a layout.
     */
    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Inflates into this layout, so the findViewById calls below resolve the children inside
        // it.
        inflate(context, R.layout.styled_edit_text_layout, this);

        ImageView iconView = (ImageView) findViewById(R.id.ivLeftIcon);
        editText = (EditText) findViewById(R.id.etStyledEditText);
        textView = (TextView) findViewById(R.id.tvStyledTextView);
        ivShowHide = (ImageView) findViewById(R.id.ivShowHideIcon);

        TypedArray a =  context.obtainStyledAttributes(attrs, R.styleable.StyledEditText);

        // The attributes are read before recycle().
        Drawable drawable = a.getDrawable(R.styleable.StyledEditText_leftIcon);
        boolean isPassword = a.getBoolean(R.styleable.StyledEditText_password, false);
        boolean isEditable = a.getBoolean(R.styleable.StyledEditText_editable, true);
        // Exactly one of the EditText and TextView is visible, which is what getText relies on.
        editText.setVisibility(isEditable ? VISIBLE : GONE);
        textView.setVisibility(isEditable ? GONE : VISIBLE);

        String hint = a.getString(R.styleable.StyledEditText_hint);

        a.recycle();

        if (drawable != null)
            iconView.setImageDrawable(drawable);
        if (isPassword) {
            ivShowHide.setVisibility(VISIBLE);
            // A password field starts masked with the closed-eye image. The eye stays hidden for
            // other fields.
            ivShowHide.setImageResource(R.drawable.ic_close_eye);

            editText.setTransformationMethod(new PasswordTransformationMethod());
        }
        // In read-only mode the hint is shown as the TextView's actual text.
        if (hint != null) {
            editText.setHint(hint);
            textView.setText(hint);
        }

        // Only password fields get the toggle, so onClick never runs for other fields.
        if (isPassword)
            ivShowHide.setOnClickListener(this);
    }

    /**
     * Returns an empty string if neither view is visible.
     */
    public String getText() {
        String text = "";
        if (editText.getVisibility() == VISIBLE)
            text = editText.getText().toString();
        else if (textView.getVisibility() == VISIBLE)
            text = textView.getText().toString();
        return text;
    }

    /**
     * Writes both views, so getText returns the value whichever mode is active.
     */
    public void setText(CharSequence text) {
        editText.setText(text);
        textView.setText(text);
    }

    /**
     * In read-only mode this replaces the TextView's displayed text, including any text set
     * before.
     */
    public void setHint(CharSequence text) {
        editText.setHint(text);
        textView.setText(text);
    }

    @Override
    public void onClick(View view) {
        // A non-null transformation means the input is masked, so a tap reveals it and shows the
        // open eye. Another tap restores masking.
        if (editText.getTransformationMethod() != null) {
            ivShowHide.setImageResource(R.drawable.ic_open_eye);
            editText.setTransformationMethod(null);
        } else {
            ivShowHide.setImageResource(R.drawable.ic_close_eye);
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }
    }
}
