/*
 * Gives every screen the same start-up order and toolbar helpers. The application object is cached
 * in app before the subclass hooks run, so both initTag and initView can use it. The toolbar
 * helpers look up their views by id each time they are called, so they only find them after
 * initView has set the content view.
 */
package com.telvevel.xiaoying;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's screens: onCreate sets the tag, then builds the view; permission results go to
 * doNext. enableNavigation and setTitle work on the shared toolbar layout (toolbar_navigation,
 * toolbar_title).
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected String tag;
    protected AppApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppApplication) getApplication();
        initTag();
        initView();
    }

    protected abstract void initTag();

    protected abstract void initView();

    public String getTag() {
        return tag;
    }

    /** Shows the toolbar's back button, which closes the screen. */
    protected void enableNavigation(boolean enable) {
        View navigation = findViewById(R.id.toolbar_navigation);
        // A layout without the back button turns this into a no-op instead of a
        // NullPointerException.
        if (navigation == null) {
            return;
        }
        navigation.setVisibility(enable ? View.VISIBLE : View.GONE);
        // The listener is attached even when the button is hidden, but a GONE view receives no
        // clicks.
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        } else {
            // Without the shared toolbar, the title falls back to the window's own title.
            super.setTitle(title);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first, so the activity's fragments get the result before doNext is called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /** Called with each permission request's result. */
    protected void doNext(int requestCode, int[] grantResults) {
    }
}
