/*
 * Checks that setting a gesture rejects bad drawings without saving them or closing the screen.
 * open builds SetGesturesPasswordNewActivity with the flag it is given, and lock finds its drawing
 * view. The single test draws a pattern that is too short and then two different patterns in a
 * row. It checks the tip after each refusal and confirms through LockPatternUtils that nothing was
 * stored.
 */
package cn.com.pelveno.fang_com.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import cn.com.pelveno.fang_com.LoggedIn;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternUtils;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView.Cell;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting a gesture refuses a short one and one that differs from the first drawing (setting it: FromStartTest). */
@RunWith(RobolectricTestRunner.class)
public class SetGesturesPasswordNewActivityTest {

	/**
	 * A five-cell pattern, different from LoggedIn.GESTURE, used as the first of two drawings that
	 * must not match.
	 */
	private static final List<Cell> NEW = Arrays.asList(Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 1), Cell.of(2, 2));

	private static SetGesturesPasswordNewActivity open(String flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGesturesPasswordNewActivity.class);
		intent.putExtra("useId", "10001").putExtra("name", "张三").putExtra("type", "1").putExtra("flag", flag);
		return Robolectric.buildActivity(SetGesturesPasswordNewActivity.class, intent).setup().get();
	}

	private static LockPatternView lock(SetGesturesPasswordNewActivity a) {
		return (LockPatternView) a.findViewById(R.id.gesturepwd_create_lockview);
	}

	@Test
	public void differentOrShortGestureIsRefused() throws Exception {
		LoggedIn.as("zhangsan");
		SetGesturesPasswordNewActivity a = open("modify");
		// Two cells are below the four-point minimum the tip asks for, so this drawing is refused
		// before any comparison.
		LoggedIn.draw(lock(a), Arrays.asList(Cell.of(0, 0), Cell.of(0, 1)));
		assertEquals("至少连接4个点，请重新绘制", ((TextView) a.findViewById(R.id.text_tip)).getText().toString());
		LoggedIn.draw(lock(a), NEW);
		// The second drawing differs from NEW, so the pair is refused with the mismatch tip.
		LoggedIn.draw(lock(a), LoggedIn.GESTURE);
		assertEquals("与上次绘制不一致，请重新绘制", ((TextView) a.findViewById(R.id.text_tip)).getText().toString());
		// NEW must not have been saved after the mismatch, since checkPattern does not accept it.
		assertFalse(new LockPatternUtils(RuntimeEnvironment.getApplication()).checkPattern(NEW));
		// After a refusal the screen stays open so the user can draw again.
		assertFalse(a.isFinishing());
	}
}
