package brivario.project.rentalhouse.app.login;

import brivario.project.rentalhouse.app.R;

/**
 * Guide for users coming from an older version: the pages tell what is new. It ends like the
 * first-start guide.
 */
public class OldGuideActivity extends NewGuideActivity {

    @Override
    protected int[][] getPages() {
        return new int[][]{
                {R.string.c_guide_old_title_1, R.string.c_guide_old_text_1},
                {R.string.c_guide_old_title_2, R.string.c_guide_old_text_2},
                {R.string.c_guide_old_title_3, R.string.c_guide_old_text_3},
        };
    }
}
