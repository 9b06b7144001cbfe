/*
 * An EditText whose every constructor sets the password transformation, so typed characters show
 * as dots while getText still returns the real text.
 */
package com.tornetra.aoying.storewood.weiget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * 密码输入框：输入内容以圆点显示
 */
public class PasswordEditView extends AppCompatEditText {

    public PasswordEditView(Context context) {
        super(context);
        init();
    }

    public PasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The transformation changes only how the text is drawn, not the text itself.
     */
    private void init() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
