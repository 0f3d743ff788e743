/*
 * Describes one reminder row saved in table T_REMIND through xUtils and shown as one item type in
 * a multi-type list. getNextRemindTime turns the stored start time, repeat mode and optional end
 * time into the next time the reminder should fire, measured against the current clock. It caches
 * the result in NextRemindTime and sets isOutTime when no future occurrence remains. Neither value
 * is annotated as a column, so both are recomputed per instance and never saved.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

@Table(name = "T_REMIND")
public class Remind extends EntityStrBase implements MultiItemEntity {
    public Remind() {
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getOverTime() {
        return overTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    @Column(name = "createTime")
    private String createTime;
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;

    @Column(name = "isOpen")
    private int isOpen;

    @Column(name = "remindTime")
    private String remindTime;

    /**
     * Repeat modes as used by getNextRemindTime: 0 is once, 1 daily, 2 weekly, 3 monthly and 4
     * yearly. Any other value yields an empty result.
     */
    @Column(name = "repeat")
    private int repeat;

    @Column(name = "overTime")
    private String overTime;

    /**
     * Holds the last value getNextRemindTime stored here. An expired reminder returns "" without
     * updating it.
     */
    public String NextRemindTime;

    /**
     * The flow has four steps. A reminder not yet due returns its own time. Otherwise the time is
     * rolled forward by whole periods. If the rolled time is still before now, it is pushed one
     * more period. A result past overTime counts as expired.
     */
    public String getNextRemindTime() {
        String currentTime = CalendarUtils.getCurrentTime();
        //提醒时间未到，直接使用设定时间
        if (CalendarUtils.compare(remindTime, currentTime, "yyyy-MM-dd HH:mm") >= 0) {
            return NextRemindTime = remindTime;
        }
        //不重复且已经过期了
        if (getRepeat() == 0 && CalendarUtils.compare(currentTime, getRemindTime(), "yyyy-MM-dd HH:mm") > 0) {
            isOutTime = true;
            return "";
        }
        //计算设定时间与当前时间 天差 周差 等
        String suffix = " " + CalendarUtils.format(remindTime, "yyyy-MM-dd HH:mm", "HH:mm");
        int u = 0;
        String newRemindTime = "";
        switch (repeat) {
            case 0:
                return "";
            case 1:
                // Suppose a daily reminder set for 08:30 ten days ago is checked at 09:00. If the
                // day count is 10, the shifted time lands on today at 08:30. That is still before
                // 09:00, so the step below pushes it to tomorrow at 08:30.
                u = CalendarUtils.daysBetween(remindTime, currentTime);
                newRemindTime = CalendarUtils.addDay(remindTime, u) + suffix;
                break;
            case 2:
                u = CalendarUtils.weekBetween(remindTime, currentTime);
                newRemindTime = CalendarUtils.addDay(remindTime, u * 7) + suffix;
                break;
            case 3:
                u = CalendarUtils.getDateDifferenceInMonth(remindTime, currentTime);
                newRemindTime = CalendarUtils.addMonth(remindTime, u) + suffix;
                break;
            case 4:
                u = CalendarUtils.getDateDifferenceInYear(remindTime, currentTime);
                newRemindTime = CalendarUtils.addYear(remindTime, u) + suffix;
                break;
            default:
                return "";
        }

        //仍早于当前时间，再顺延一个周期
        if (CalendarUtils.compare(newRemindTime, currentTime, "yyyy-MM-dd HH:mm") < 0) {
            u++;
            switch (repeat) {
                case 1:
                    newRemindTime = CalendarUtils.addDay(remindTime, u) + suffix;
                    break;
                case 2:
                    newRemindTime = CalendarUtils.addDay(remindTime, u * 7) + suffix;
                    break;
                case 3:
                    newRemindTime = CalendarUtils.addMonth(remindTime, u) + suffix;
                    break;
                case 4:
                    newRemindTime = CalendarUtils.addYear(remindTime, u) + suffix;
                    break;
                default:
                    break;
            }
        }

        // An empty overTime means the repeat has no end. Otherwise any next occurrence beyond it
        // marks the reminder expired.
        if (!StringUtils.isEmpty(getOverTime())) {
            if (CalendarUtils.compare(newRemindTime, getOverTime()) > 0) {
                isOutTime = true;
                return "";
            }
        }
        NextRemindTime = newRemindTime;
        return newRemindTime;
    }

    /**
     * Starts false and is only ever set to true, by getNextRemindTime.
     */
    public boolean isOutTime = false;

    @Override
    public int getItemType() {
        return TYPE_REMIND;
    }
}
