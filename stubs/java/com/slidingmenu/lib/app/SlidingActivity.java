// Stand-in for jfeinstein10's SlidingMenu library: com.slidingmenu.lib.app.SlidingActivity.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/** An activity whose window holds a SlidingMenu: the content above, the menu behind. */
public class SlidingActivity extends FragmentActivity {
    private SlidingMenu slidingMenu;
    private View content;
    private View menu;

    /**
     * This stub never checks that setBehindContentView was called; the library throws
     * IllegalStateException when it was not.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        content = getLayoutInflater().inflate(layoutResID, slidingMenu, false);
        slidingMenu.setContent(content);
    }

    /** The menu view is inflated at once. */
    public void setBehindContentView(int layoutResID) {
        menu = getLayoutInflater().inflate(layoutResID, slidingMenu, false);
        slidingMenu.setMenu(menu);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Looks in the content first, then in the menu. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View v = content == null ? null : content.findViewById(id);
        if (v == null && menu != null)
            v = menu.findViewById(id);
        return v != null ? (T) v : (T) super.findViewById(id);
    }
}
