/*
 * Abstract base for meter-reading screens that enter values through a custom on-screen keyboard
 * while stepping through a list of rows. The datas list may mix group header rows (GroupInfo) with
 * entry rows, and position is the shared cursor. The previous and next keys move that cursor while
 * skipping headers, then call the subclass's changeStatus. Showing or hiding the keyboard animates
 * it and adjusts the list's bottom margin. A flashlight toggle and its header icon are also kept
 * here and switched off in onPause.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.manager.FlashlightUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.MeterReadingKeyboardView;

public abstract class BaseKeyBoardActivity<T> extends BaseFragmentActivity
{
	public Context mContext = this;
	@ViewInject(R.id.tv_save)
	TextView tv_save;
	@ViewInject(R.id.keyboard)
	public MeterReadingKeyboardView keyboardView;
	@ViewInject(R.id.rv_datas)
	public RecyclerView rv_datas;
	public int position;
	public List<T> datas = new ArrayList<>();

	@ViewInject(R.id.ll_content)
	LinearLayout ll_content;
	FlashlightUtils flashLightManager = null;
	boolean isChangeBtnRight = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must run after the views are injected, because it registers on keyboardView. Key positions
	 * 0, 1, 2 and 4 map to previous, next, complete and confirm, and any other position is
	 * ignored.
	 */
	public void initKeyBoardView()
	{
		keyboardView.addItemClickListener((position, value) -> {
			switch (position) {
				case 0://上个房间
					movePreRoom();
					break;
				case 1://下个房间
					moveNextRoom();
					break;
				case 2://完成
					opComplete();
					break;
				case 4://确定
					// The typed text is converted to a double before the subclass applies it to
					// the current row.
					changeThisValue(StringUtils.toDouble(value));
					break;
			}
		});

	}
	

	public abstract void changeThisValue(double value);

	public abstract void opComplete();

	/**
	 * Steps back one index and recurses past GroupInfo rows. For example, with rows [Group, A,
	 * Group, B] and position 3, it lands on 1. checkKeyBoard disables the previous key at index 1
	 * when index 0 is a header, so the cursor is not normally pushed onto that header.
	 */
	public void movePreRoom() {
		if (position > 0) {
			position--;
			//跳过梯队信息
			if (isGroupInfo(position)) {
				movePreRoom();
				return;
			}

			changeStatus(position);
			rv_datas.scrollToPosition(position);
			keyboardView.clean();
		}
		checkKeyBoard();
	}

	public abstract void changeStatus(int position);

	public void moveNextRoom() {
		// For an empty list max is -1, so the cursor never advances.
		int max = datas.size() - 1;
		if (position < max) {
			position++;
			//跳过梯队信息
			if (isGroupInfo(position)) {
				moveNextRoom();
				return;
			}

			changeStatus(position);
			// Scrolls to the row after the new position, and the keyboard text is cleared so it is
			// not carried over to the new row.
			rv_datas.scrollToPosition(position + 1);
			keyboardView.clean();
		}
		checkKeyBoard();
	}

	public void showKeyBoard() {
		// The showing flag guards against replaying the slide-in animation when the keyboard is
		// already up.
		if (!keyboardView.getShowing()) {
			keyboardView.setShowing(true);
			AlphaTranslationKeyBoard(keyboardView, keyboardView.getHeight(), position);
		}
		keyboardView.clean();
		checkKeyBoard();
		setContentLayout();
		tv_save.setVisibility(View.GONE);
	}

	public void hideKeyBoard() {
		if (keyboardView.getShowing()) {
			keyboardView.setShowing(false);
			AlphaTranslationHide(keyboardView, keyboardView.getHeight(), position);
		}
		keyboardView.clean();
		checkKeyBoard();
		setContentLayout();
		tv_save.setVisibility(View.VISIBLE);
	}

	/**
	 * Both keys are re-enabled first and then turned off at the ends, so state left over from an
	 * earlier position does not persist.
	 */
	public void checkKeyBoard() {
		keyboardView.setPreviousEnable(true);
		keyboardView.setNextEnable(true);

		if (position == 0) {
			keyboardView.setPreviousEnable(false);
		}
		if (position == 1 && (datas.get(0) instanceof GroupInfo)) {
			keyboardView.setPreviousEnable(false);
		}
		int lastIndex = datas.size() - 1;
		if (position == lastIndex) {
			keyboardView.setNextEnable(false);
		}
	}

	/**
	 * Slides the view up by its own height while fading it in over 400 ms. Once the animation
	 * ends, the list gets a 245dp bottom margin so rows are not hidden under the keyboard, and it
	 * scrolls back to pos.
	 */
	private void AlphaTranslationKeyBoard(final View view, float distance, final int pos) {
		ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationY", 0f, -distance);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(moveIn).with(fadeIn);
		animSet.setDuration(400);
		animSet.start();
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams1.setMargins(0, 0, 0, Tools.dip2px(mContext, 245));
				rv_datas.setLayoutParams(layoutParams1);
				rv_datas.scrollToPosition(pos);
			}
		});
	}

	/**
	 * Runs the show animation in reverse. Once it ends, the list margin is removed and the list
	 * scrolls to the top.
	 */
	private void AlphaTranslationHide(final View view, float distance, final int pos) {
		ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationY", -distance, 0f);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
		AnimatorSet animSet = new AnimatorSet();
		animSet.play(moveIn).with(fadeIn);
		animSet.setDuration(400);
		animSet.start();
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams1.setMargins(0, 0, 0, 0);
				rv_datas.setLayoutParams(layoutParams1);
				rv_datas.scrollToPosition(0);
			}
		});
	}

	/**
	 * Toggles the light based on its current state and stores the flag that onPause also checks.
	 * The header icon is only updated when the flag is true, and it reflects the state after the
	 * toggle.
	 */
	public void lightSet(boolean _isChangeBtnRight)
	{
		isChangeBtnRight = _isChangeBtnRight;

		if (flashLightManager == null) {
			flashLightManager = new FlashlightUtils();
		}
		if (!flashLightManager.isLight)
			flashLightManager.lightsOn(mContext);
		else
			flashLightManager.lightsOff();

		if (!_isChangeBtnRight) return;

		Drawable drawable = CommonUtils.getDrawable(flashLightManager.isLight ? R.drawable.ic_flash_turn_on : R.drawable.ic_flash_turn_off);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		btn_head_right.setCompoundDrawables(null, null, drawable, null);
	}

	public boolean getFlashStatus() {
		if (flashLightManager == null)
			return false;
		else
			return flashLightManager.isLight;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keyboardView check means the light is only switched off for screens whose views were
		// injected.
		if (flashLightManager != null && keyboardView != null) {
			flashLightManager.lightsOff();
			if (!isChangeBtnRight) return;

			Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_flash_turn_off);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btn_head_right.setCompoundDrawables(null, null, drawable, null);
		}
	}

	private boolean isGroupInfo(int pos) {
		return datas.get(pos) instanceof GroupInfo;
	}

	public void setContentLayout() {
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		ll_content.setLayoutParams(params);
	}

	@Event(value = R.id.tv_save)
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_save:
				opComplete();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the flag to its default of true when the screen is destroyed.
		isChangeBtnRight = true;
	}
}
