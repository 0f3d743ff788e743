/*
 * Builds the guide pages in code from getPages, one coloured full-screen page per title/text pair,
 * and pages them in a ViewPager with a dot indicator. The page listener keeps the indicator and
 * the start button in step with the current page. Skip, start and back all go through endGuide,
 * which acts on the type read in onCreate. A subclass changes only the page list, by overriding
 * getPages.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OnlineViewPagerAdapter;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.recyclerbanner.BannerIndicator;

/**
 * Guide shown on the first start after installing: a few pages on what the app does, paged by
 * swiping. "跳过" or "立即体验" on the last page ends it. Opened from the start screen (type 0) it
 * goes on to the login; opened from About (type 1) it just closes.
 */
public class NewGuideActivity extends BaseActivity {

    private int type;
    private ViewPager vp_guide;
    private TextView tv_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // A missing extra gives 0, so the guide then opens the login when it ends.
        type = getIntent().getIntExtra("type", 0);

        int[][] pages = getPages();
        List<View> views = new ArrayList<>();
        // Page i takes colors[i % 4], so with more than four pages the fifth (i = 4) starts over
        // at main_color.
        int[] colors = {R.color.main_color, R.color.state_color2, R.color.state_color3, R.color.text_tab_color};
        for (int i = 0; i < pages.length; i++) {
            views.add(createPage(pages[i][0], pages[i][1], colors[i % colors.length]));
        }

        vp_guide = findViewById(R.id.vp_guide);
        BannerIndicator indicator = findViewById(R.id.indicator);
        tv_start = findViewById(R.id.tv_start);
        TextView tv_skip = findViewById(R.id.tv_skip);

        vp_guide.setAdapter(new OnlineViewPagerAdapter(views));
        indicator.setNumber(views.size());
        indicator.setPosition(0);
        // The start button begins hidden unless there is a single page, because onPageSelected
        // only fires after a page change.
        tv_start.setVisibility(views.size() == 1 ? View.VISIBLE : View.INVISIBLE);
        vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setPosition(position);
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift while paging.
                tv_start.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        tv_start.setOnClickListener(v -> endGuide());
        tv_skip.setOnClickListener(v -> endGuide());
    }

    /** Title and text (string ids) of each page. */
    protected int[][] getPages() {
        return new int[][]{
                {R.string.c_guide_new_title_1, R.string.c_guide_new_text_1},
                {R.string.c_guide_new_title_2, R.string.c_guide_new_text_2},
                {R.string.c_guide_new_title_3, R.string.c_guide_new_text_3},
                {R.string.c_guide_new_title_4, R.string.c_guide_new_text_4},
        };
    }

    private View createPage(int title, int text, int color) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(CommonUtils.getColor(color));
        // 32 dp in pixels: at density 2.0 that is 64 px around the page and 32 px above the text.
        int padding = (int) (32 * getResources().getDisplayMetrics().density);
        page.setPadding(padding, padding, padding, padding);

        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        tvTitle.setTextColor(CommonUtils.getColor(R.color.white_color));
        tvTitle.setGravity(Gravity.CENTER);
        page.addView(tvTitle);

        TextView tvText = new TextView(this);
        tvText.setText(text);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvText.setTextColor(CommonUtils.getColor(R.color.white_color));
        tvText.setGravity(Gravity.CENTER);
        tvText.setPadding(0, padding / 2, 0, 0);
        page.addView(tvText);
        return page;
    }

    /**
     * Only type 0 opens the login before closing; any other value just closes.
     */
    private void endGuide() {
        if (type == 0) {
            startActivity(new Intent(this, AppLoginActivity.class));
        }
        finish();
    }

    /**
     * Back ends the guide the same way as skip, so a first-start guide still leads to the login.
     */
    @Override
    public void onBackPressed() {
        endGuide();
    }
}
