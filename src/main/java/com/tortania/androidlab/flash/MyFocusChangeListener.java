/*
 * Implements OnFocusChangeListener for one EditText, using a stored Context to reach
 * InputMethodManager.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MyFocusChangeListener implements View.OnFocusChangeListener {
    ///Hides the soft keyboard when the given EditText loses focus
    private EditText element;
    private Context context;
    public MyFocusChangeListener(EditText element, Context context){
        this.element=element;
        this.context=context;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The id check lets the listener be attached to other views without acting on them; only
        // focus loss on a view with the matching id hides the keyboard, and any view sharing that
        // id matches too.
        if (v.getId()==element.getId() && !hasFocus){
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
