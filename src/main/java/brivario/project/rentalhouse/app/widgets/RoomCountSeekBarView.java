/*
 * A slider-and-stepper picker for how many rooms an account may hold, with counts from a floor
 * value up to 399 plus an unlimited setting. Progress from the SeekBar, or from the +/- buttons
 * via setProgress, flows into onProgressChanged. There calcRoomCount raises it to at least
 * minRoomCount and moves the thumb, and setRoomChange updates the labels and notifies the
 * RoomCountChangeListenter. A thumb position of maxProgress (450) means unlimited, which is stored
 * as a count of 400. setData seeds the floor, the thumb and, for the add-room path, the
 * billing-period rows that use the dates from GoldInfo.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.AccountPay;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class RoomCountSeekBarView extends LinearLayout {
    private TextView tv_description,tv_count,tv_sub,tv_add;
    private LinearLayout ll_valid_date;
    private  LinearLayout ll_pay_date;
    private  TextView tv_valid_date;
    private  TextView tv_diff_date;
    private  TextView tv_pay_date;
    private TextView tv_line,tv_count_flag;
    /**
     * The lowest count allowed; setData sets it to at least 1 and caps it at 400.
     */
    private int minRoomCount = 1;
    private ImageView iv_diff_date;
    /**
     * The thumb position that stands for unlimited; any count above 399 is drawn at this position.
     */
    private static int maxProgress = 450;
    private Context context;
    private CustomDialog dialog;
    private  int diffDay;
    private  int path;
    private  boolean hasFreeMonth;
    private SeekBar bar_seek_count;
    /**
     * Normally 1..399, or 400 for unlimited after setRoomChange; it briefly holds raw progress
     * such as 450 inside the listener.
     */
    private int roomCount = 1;
    public RoomCountChangeListenter roomCountChangeListenter;

    public RoomCountSeekBarView(Context context)  {
        super(context);
        this.context = context;
        initView();
    }
    public RoomCountSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_room_count_seek_bar, this);
        bar_seek_count = (SeekBar)findViewById(R.id.bar_seek_count);
        tv_description = (TextView)findViewById(R.id.tv_description);
        tv_line = (TextView)findViewById(R.id.tv_line);
        tv_count_flag = (TextView)findViewById(R.id.tv_count_flag);
        tv_count = (TextView)findViewById(R.id.tv_count);
        tv_sub = (TextView)findViewById(R.id.tv_sub);
        tv_add = (TextView)findViewById(R.id.tv_add);
        ll_valid_date = (LinearLayout)findViewById(R.id.ll_valid_date);
        ll_pay_date = (LinearLayout)findViewById(R.id.ll_pay_date);
        tv_valid_date = (TextView)findViewById(R.id.tv_valid_date);
        tv_diff_date = (TextView)findViewById(R.id.tv_diff_date);
        tv_pay_date = (TextView)findViewById(R.id.tv_pay_date);
        iv_diff_date = (ImageView)findViewById(R.id.iv_diff_date);
        bar_seek_count.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tv_sub.setOnClickListener(onClickListener);
        tv_add.setOnClickListener(onClickListener);
        iv_diff_date.setOnClickListener(onClickListener);
        calcRightFlag();
    }
    /**
     * From the unlimited position (450), "-" drops straight to 399 instead of 449. "+" rises one
     * step at a time up to 450. The thumb is moved only for counts other than 450, and that move
     * re-enters onProgressChanged, which does the clamping and notifying.
     */
    private void addOrSubOp(int id){
        switch (id){
            case R.id.tv_sub:
                if(roomCount == maxProgress){
                    roomCount = 399;
                }else{
                    roomCount --;
                }
                break;
            case  R.id.tv_add:
                if(roomCount < maxProgress){
                    roomCount ++;
                }
                break;
        }
        if(roomCount != maxProgress){
            bar_seek_count.setProgress(roomCount);
        }
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_diff_date:
                    String diffContent = "";
                    if(hasFreeMonth) {
                        diffContent = "1." + "增容时,不享受优惠；\n2. 收费区间指，扣除注册免费赠送的3个月之外剩余的时间区间；\n3. 按月计价。单价1元/间/月；1个月按30天算，即（月数=剩余天数/30）。剩余天数按收费区间算。";
                    }else{
                        diffContent = "1." + "增容时,不享受优惠；\n2.按月计价，单价1元/间/月，1个月按30天算，即(月数=剩余天数/30)。";
                    }
                   new CustomDialog.Builder(context).setTitle("增容说明")
                            .setMessage(diffContent).setMessageGravity(Gravity.LEFT)
                            .setPositiveButton(R.string.dlg_custom_btn, null)
                            .setCanceledOnTouchOutside(true)
                            .create().show();
                    break;
                case R.id.tv_sub:
                case R.id.tv_add:
                    addOrSubOp(v.getId());
                    break;
            }
        }
    };
    /**
     * Counts below the floor are raised to it, with a warning dialog only when the floor is above
     * 1. The thumb is then placed at the count, or at 450 if the count is over 399.
     */
    private void calcRoomCount() {
        if(roomCount < minRoomCount){
            if(minRoomCount > 1)
                showMinTip();
            roomCount = minRoomCount;
        }
        bar_seek_count.setProgress(roomCount > 399? maxProgress: roomCount);
    }
    /**
     * Collapses any count above 399 to 400, shown as "不限". The description reports rooms added
     * beyond the floor; for example, a floor of 10 and a count of 25 gives "新增15间,增容到25间".
     */
    private void setRoomChange(){
        if(roomCount > 399){
            roomCount = 400;
        }
        tv_count.setText(roomCount <= 399 ? ""+roomCount : "不限");
        tv_description.setText("新增"+(roomCount-minRoomCount)+"间,增容到"+(roomCount == 400 ? "无限" : roomCount)+"间");
        if(roomCountChangeListenter != null){
            roomCountChangeListenter.roomCountChange(roomCount);
        }
    }
    private void calcRightFlag(){
        // Positions a 1x8 dp tick and the flag label at the 399 mark of the track.
        RelativeLayout.LayoutParams startLine=new RelativeLayout.LayoutParams(Tools.dip2px(context, 1), Tools.dip2px(context, 8));
        setParams(tv_line, startLine);
        RelativeLayout.LayoutParams desParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setParams(tv_count_flag, desParams);
    }

    private void setParams(TextView textView, RelativeLayout.LayoutParams startLine) {
        // The distance from the right edge to the 399 mark, plus 30 px. On a 1080 px screen,
        // 1080*399/450 is 957 in integer division, so the margin is 123 and rightMargin is 153.
        int margin = Config.getScreenWidth() - Config.getScreenWidth() * 399/ maxProgress;
        startLine.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        startLine.addRule(RelativeLayout.CENTER_VERTICAL);
        startLine.rightMargin = margin+30;
        textView.setLayoutParams(startLine);
    }
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // calcRoomCount calls setProgress, which can re-enter this method. The guard skips a
            // programmatic jump to 450, so that jump does not run the clamp and notify steps a
            // second time; a user drag to 450 still counts.
            roomCount = progress;

                if(roomCount != maxProgress || fromUser){
                    calcRoomCount();
                    setRoomChange();
                }
        }
    };
    /**
     * The warning dialog is built once on first use and reused for later warnings.
     */
    private void showMinTip(){
        if(dialog == null){
            dialog = new CustomDialog.Builder(context).setTitle("提醒")
                    .setMessage("房号容量不能小于系统上已有房号数")
                    .setPositiveButton(R.string.text_app_sure, null)
                    .setCanceledOnTouchOutside(true)
                    .create();
        }
        dialog.show();
    }
    /**
     * A zero floor becomes 1, and a floor above 399 becomes 400, meaning unlimited. The secondary
     * progress marks the floor on the track, and the thumb starts there. gi is only read on the
     * add-room path, which shows the billing period. hasFreeMonth is true when
     * CalendarUtils.compare of the extend-begin date against now returns 1; billing then starts
     * from the extend-begin date, otherwise from now. Months are diffDay divided by 30 through
     * AccountUtils.divDown, so 95 days gives about 3.1.
     */
    public void setData(int _minRoomCount, int _path, GoldInfo gi){
        minRoomCount = _minRoomCount == 0 ? 1 : _minRoomCount;
        minRoomCount = minRoomCount > 399 ? 400 :minRoomCount;
        roomCount = minRoomCount;
        bar_seek_count.setSecondaryProgress(minRoomCount > 399 ? maxProgress : minRoomCount);
        bar_seek_count.setProgress(roomCount);
        tv_description.setVisibility(_path == 3 ? View.VISIBLE : View.INVISIBLE);
        if(_path == AccountPay.PathAddRoom){
            ll_pay_date.setVisibility(VISIBLE);
            tv_valid_date.setText(gi.getNowDate()+"至"+gi.getOverdueDate());
            hasFreeMonth = CalendarUtils.compare(gi.getExtendBeginDate(), gi.getNowDate()) == 1;
            ll_valid_date.setVisibility(hasFreeMonth ? VISIBLE : GONE);
            tv_diff_date.setText(hasFreeMonth ? "收费区间：" : "时间区间：");
            String beginDate = hasFreeMonth ? gi.getExtendBeginDate() : gi.getNowDate();
            setDiffDay(beginDate, gi.getOverdueDate());
            tv_pay_date.setText(beginDate+"至"+gi.getOverdueDate()+"  还有"+AccountUtils.divDown(diffDay,30.0,1)+"个月");
        }else{
            ll_valid_date.setVisibility(GONE);
            ll_pay_date.setVisibility(GONE);
        }
        path = _path;
    }

    /**
     * Stores the day count between the two dates, as computed by CalendarUtils; getDiffDay returns
     * it.
     */
    public void setDiffDay(String beginDate, String endDate){
        diffDay =  CalendarUtils.getDateDifferenceInDay(beginDate, endDate);
    }
    public int getDiffDay(){
        return diffDay;
    }
    /**
     * Replaces any earlier listener; it is called from setRoomChange with the final count, where
     * 400 means unlimited.
     */
    public void addChangeListenter(RoomCountChangeListenter _roomCountChangeListenter){
        roomCountChangeListenter = _roomCountChangeListenter;
    }

    public interface RoomCountChangeListenter{
        public void roomCountChange(int count);
    }
}
