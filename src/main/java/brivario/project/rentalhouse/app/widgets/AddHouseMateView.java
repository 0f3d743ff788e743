/*
 * Form row holding a housemate's name and code inputs. setData fills the two CleanEditText fields,
 * and getData reads them back into a new LeaseContract.RoomMate.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.LeaseContract;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;

/**
 * @description: 添加房客view
 */

public class AddHouseMateView extends LinearLayout {
    public AddHouseMateView(Context context) {
        super(context);
        initView(context);
    }
    CleanEditText et_name;
    CleanEditText et_code;

    /**
     * Inflates with attachToRoot true, so the following findViewById calls search this view's own
     * children.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_add_house_mate, this, true);
        et_name = findViewById(R.id.et_name);
        et_code = findViewById(R.id.et_code);
    }

    public void setData(String name, String code) {
        et_name.setText(name);
        et_code.setText(code);
    }

    /**
     * Builds a fresh RoomMate from the current text on each call, passing the name first and the
     * code second.
     */
    public LeaseContract.RoomMate getData() {
        return new LeaseContract.RoomMate(et_name.getText().toString(), et_code.getText().toString());
    }
}
