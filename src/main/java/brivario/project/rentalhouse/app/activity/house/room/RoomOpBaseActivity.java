/*
 * Base activity for screens that act on one rental room. Subclasses fill the shared public fields
 * (room, house, houseId, roomId, pictureList, isRelease, forRent, view_bottom), then call
 * loadOwner and initBottomView so the bottom bar knows the release state and sends its clicks
 * here. Each button does one of three things: opens another activity with the room and house ids
 * as extras, shows a popup for sharing or more actions, or runs a network operation. Network work
 * runs off the main thread and comes back through runOnUiThread or the handler. There a SUCCESS
 * result code leads to a broadcast and a toast, and any other code goes to handleError.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.house.ForRentPerActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerDetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RoomBottomView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomMoreOpView;
import brivario.project.rentalhouse.app.widgets.popupWindow.ShareFunctionPopView;
import brivario.project.rentalhouse.app.common.Constants;

public class RoomOpBaseActivity extends BaseFragmentActivity {
    public Room room = null;
    public List<Picture> pictureList;
    public House house;
    public String houseId;
    public String roomId;
    /**
     * 房间所有者Id
     */
    public int ownerId;
    /**
     * 是否已经发布
     */
    public boolean isRelease;
    public ForRent forRent;
    public Context mContext;

    public RoomBottomView view_bottom;
    private ShareFunctionPopView sharePopView;
    private Bitmap thumb;
    RoomMoreOpView roomMoreOpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click handlers use mContext to build intents and dialogs, so they must not run
        // before onCreate has set it.
        mContext = this;
    }

    public void loadOwner() {
        // Needs houseId and roomId set first. createMoreOpView passes whether this id is non-zero
        // to isShowOwner.
        ownerId = OwnerDao.getOwnerByRoomId(houseId, roomId);
    }

    public void initBottomView() {
        // isRelease must already hold its final value, because it is read only once here. Later
        // changes to it are not pushed to the bar by this method.
        view_bottom.setBtnStatus(isRelease);
        view_bottom.addBottomClickListener(bottomClickListener);
    }

    /**
     * Routes bottom bar clicks by view id; ids not listed are ignored.
     */
    public RoomBottomView.BottomClickListener bottomClickListener = (id) -> {
        switch (id) {
            case R.id.tv_room_check:
                actionCheck();
                break;

            case R.id.tv_preview:
                actionPreview();
                break;

            case R.id.tv_room_share:
                createShareView();
                break;

            case R.id.tv_room_smart:
                actionSmart();
                break;

            case R.id.tv_room_upd:
                actionUpd();
                break;

            case R.id.tv_room_more:
                createMoreOpView();
                break;
            case R.id.tv_room_release:
                roomRelease();
                break;
        }
    };

    /**
     * 下架或者发布房源
     */
    private void roomRelease() {
        // An unreleased room opens the edit screen with currRoomStatus 1, so the release happens
        // there. A released room gets a confirmation dialog before it is taken off.
        if (!isRelease) {
            Intent intent = new Intent(mContext, RoomUpdateActivity.class);
            intent.putExtra("houseId", house.getId());
            intent.putExtra("roomId", room.getId());
            intent.putExtra("currRoomStatus", 1);
            startActivity(intent);
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setTitle(R.string.dlg_custom_title).setMessage("您确认下架该房源吗？")
                    .setNegativeButton("确定", (di, i) -> {
                        roomOff();
                    }).setPositiveButton("取消", null).create().show();
        }
    }

    /**
     * 下架条目
     */
    private void roomOff() {
        showProcessDialog(null);
        // UI work in the callback is posted through runOnUiThread, and the process dialog is
        // closed before that post. On SUCCESS, RoomUpdate is broadcast so other screens can
        // refresh.
        RoomUtils.roomOff(forRent, obj -> {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) obj;
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    sendBroadcast(Constants.RoomUpdate);
                    Tools.Toast_S(mContext, "下架成功!");
                } else {
                    handleError(response);
                }
            });
        });
    }

    /**
     * 房间预览
     */
    private void actionPreview() {
        Intent intent = new Intent(mContext, ForRentPerActivity.class);
        intent.putExtra("roomId", roomId);
        startActivity(intent);
    }

    /**
     * 房间分享
     */
    private void createShareView() {
        // Sharing is blocked with a toast until the room is released.
        if (!isRelease) {
            Tools.Toast_S("请先发布房源");
            return;
        }
        sharePopView = new ShareFunctionPopView(this, "分享", "");
        String shareUrl = "https://pay.landlord.example/web/dist/index.html#/houseInfo?roomId=" + roomId;
        // The title joins city, district and house name, then the room layout built from the
        // bedroom, living room and toilet counts, then area and monthly rent, each number
        // formatted by doble2Str2.
        String shareTitle = house.getCity() + house.getDistrict() + " " + house.getHouseName() + " " + RoomUtils.getRoomType(room.getBedroom(), room.getLivingroom(), room.getToilets()) + " " + AppUtils.doble2Str2(room.getArea()) + "㎡ " + AppUtils.doble2Str2(room.getRent()) + "元/月 招租";
        String shareDesc = house.getCity() + house.getDistrict() + house.getHouseName();

        // The thumbnail is fetched on a worker thread from the first picture's wxut url. An empty
        // picture list or an empty url skips the fetch.
        new Thread(() -> {
            String wxutUrl;
            if (pictureList.size() > 0) {
                wxutUrl = pictureList.get(0).getWxutUrl();
            } else {
                wxutUrl = "";
            }
            if (!StringUtils.isEmpty(wxutUrl)) {
                thumb = ImageUtils.shareWxImage(wxutUrl);
            }
            runOnUiThread(() -> {
                closeProcessDialog();
                // Falls back to the launcher icon when no thumbnail was loaded, so setWXContent
                // always gets a bitmap.
                if (thumb == null) {
                    thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                }
                sharePopView.setWXContent(shareTitle, shareDesc, shareUrl, thumb, "");
                // The five flags choose which share targets the popup shows.
                sharePopView.showItem(false, false, true, true, false);
                sharePopView.showPopupWindow(view_bottom, 0, 10);
            });
        }).start();
    }

    /**
     * 房间查看
     */
    private void actionCheck() {
        Intent intent = new Intent(mContext, RoomDetailActivity.class);
        intent.putExtra("roomId", room.getId());
        intent.putExtra("houseId", house.getId());
        startActivity(intent);
    }

    /**
     * 房间编辑
     */
    private void actionUpd() {
        Intent intent = new Intent(mContext, RoomUpdateActivity.class);
        intent.putExtra("roomId", room.getId());
        intent.putExtra("houseId", house.getId());
        startActivity(intent);
    }

    private void actionSmart() {
        Intent intent = new Intent(mContext, RoomCustomSDsctivity.class);
        // Copies houseId and the house name onto the shared room object before serializing it, so
        // the receiving screen gets them.
        room.setHouseId(houseId);
        room.setHouseName(house.getHouseName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void createMoreOpView() {
        // The popup is built once and reused. Owner visibility and the click listener are set
        // again on every open.
        if (roomMoreOpView == null) {
            roomMoreOpView = new RoomMoreOpView(mContext);
        }
        roomMoreOpView.isShowOwner(ownerId != 0);
        roomMoreOpView.showPopupWindow(view_bottom);
        roomMoreOpView.addViewClickListener((id) -> {
            switch (id) {
                case R.id.tv_owner:
                    actionOwner();
                    break;
                case R.id.tv_delete:
                    showDelDialog();
                    break;
            }
            // Any click in the popup dismisses it, including ids not handled above.
            roomMoreOpView.dismiss();
        });
    }

    private void actionOwner() {
        Bundle bundle = new Bundle();
        bundle.putInt("ownerId", ownerId);
        // Passes the owner id found by loadOwner.
        startActivity(OwnerDetailActivity.class, bundle);
    }

    /**
     * 删除房源操作
     */
    private void showDelDialog() {
        // Once the tip dialog reports a result, deleteRoom runs with the room field.
        DialogUtils.showDelRoomTips(mContext, house.getHouseName(), room.getRoomName(), result -> {
            deleteRoom(room);
        });
    }

    /**
     * 删除房间
     *
     * @param room 房间信息
     */
    void deleteRoom(Room room) {
        showProcessDialog(null);
        new Thread(() -> {
            // The server delete runs first, and the local row is removed only on SUCCESS. If the
            // local delete fails, the code becomes DbException so the handler reports an error.
            AppApi.AppApiResponse response = RoomApi.deleteRoom(room);
            if ("SUCCESS".equals(response.resultCode)) {
                if (!RoomDao.delete(room)) {
                    response.resultCode = "DbException";
                }
            }
            // The value 3 marks a delete result; handleMessage uses it to pick the delete
            // broadcast and toast.
            Message m = handler.obtainMessage(3);
            m.obj = response;
            handler.sendMessage(m);
        }).start();
    }

    /**
     * Receives worker results on the thread that created the activity. Any SUCCESS closes the
     * activity, but only what 3 sends RoomDelete and the toast. On failure the screen stays open
     * and handleError runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 3) {
                    sendBroadcast(Constants.RoomDelete);
                    Tools.Toast_S("房间删除成功");
                }
                finish();
            } else {
                handleError(response);
            }
        }
    };
}
