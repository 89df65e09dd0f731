// Stand-in for the duo-navigation-drawer library's DuoDrawerLayout, which no registry serves: an
// AndroidX DrawerLayout whose child tagged "menu" is the drawer (from the start edge, opened and
// closed at once, without the slide animation) and whose child tagged "content" shrinks to the open
// content scale while the drawer opens.
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class DuoDrawerLayout extends DrawerLayout {

    private float contentScaleOpen = 0.7f;
    private float marginFactor = 0.7f;

    public DuoDrawerLayout(Context context) {
        this(context, null);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View menu = getMenuView();
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menu.getLayoutParams();
        params.gravity = Gravity.START;
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * marginFactor);
        menu.setLayoutParams(params);
        bringChildToFront(menu);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                float scale = 1f - slideOffset * (1f - contentScaleOpen);
                View content = findViewWithTag("content");
                content.setScaleX(scale);
                content.setScaleY(scale);
            }
        });
    }

    public View getMenuView() {
        return findViewWithTag("menu");
    }

    public void setContentScaleOpen(float contentScaleOpen) {
        this.contentScaleOpen = contentScaleOpen;
    }

    public void setMarginFactor(float marginFactor) {
        this.marginFactor = marginFactor;
    }

    public boolean isDrawerOpen() {
        return isDrawerOpen(GravityCompat.START);
    }

    public void openDrawer() {
        openDrawer(GravityCompat.START, false);
    }

    public void closeDrawer() {
        closeDrawer(GravityCompat.START, false);
    }
}
