/*
 * Tests the avatar search screen and its result screen. Each search records its key in a history
 * list shown newest first, and a row's delete button removes that key. The result screen, titled
 * with the key, lists only avatars whose names contain it. A blank key sent with Enter still opens
 * the result screen, which then shows the empty-view message.
 */
package com.norvavan.avatar.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.greendao.Avatar;
import com.norvavan.avatar.ui.avatar.AvatarSearchActivity;
import com.norvavan.avatar.ui.avatar.AvatarSearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AvatarSearchTest {

    /**
     * Types the key and clicks search without idling; callers read the outcome afterwards.
     */
    private static void search(AvatarSearchActivity screen, String key) {
        ((EditText) screen.findViewById(R.id.etSearch)).setText(key);
        screen.findViewById(R.id.btnSearch).performClick();
    }

    // Avatar search: results match the key, the history keeps the keys newest first, one entry can be deleted, hot tags stay hidden.
    @Test
    public void searchShowsMatchesAndKeepsHistory() {
        AvatarSearchActivity screen = Screens.launch(AvatarSearchActivity.class, null);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_hot).getVisibility());
        search(screen, "少女");
        // Holds the intent from the first search, which is started only after the history checks.
        Intent result = Lists.next();
        search(screen, "猫咪");
        RecyclerView history = screen.findViewById(R.id.rvHistory);
        assertEquals(Arrays.asList("猫咪", "少女"), Lists.adapter(history).getData());
        // Lays out the screen so the first history row's view holder exists before its delete
        // button is clicked.
        Lists.layout(screen);
        history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelKey).performClick();
        assertEquals(Arrays.asList("少女"), Lists.adapter(history).getData());

        AvatarSearchResultActivity results = (AvatarSearchResultActivity) Screens.start(result);
        assertEquals("少女", ((TextView) results.findViewById(R.id.tvTitle)).getText().toString());
        BaseQuickAdapter<?, ?> adapter = Lists.adapter(results.findViewById(R.id.rvResult));
        // Waits until rows have loaded, so the loop below checks real results instead of passing
        // on an empty list.
        Lists.waitFor(results, () -> adapter.getData().size() > 0);
        for (Object avatar : adapter.getData()) {
            assertTrue(((Avatar) avatar).getName().contains("少女"));
        }
        assertFalse(Screens.texts(results.getWindow().getDecorView()).contains("没有搜索结果，请更换关键词后重试！"));
    }

    // Enter on a blank box searches, and the result screen shows the empty view's message.
    @Test
    public void blankSearchShowsTheEmptyView() {
        AvatarSearchActivity screen = Screens.launch(AvatarSearchActivity.class, null);
        EditText box = screen.findViewById(R.id.etSearch);
        box.setText("  ");
        // Enter on the box must start a search even though the text is only spaces.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AvatarSearchResultActivity results = (AvatarSearchResultActivity) Screens.startNext();
        // The 1500 ms idle lets the empty result load finish before layout and the checks.
        Screens.idle(1500);
        Lists.layout(results);
        assertEquals(0, Lists.adapter(results.findViewById(R.id.rvResult)).getData().size());
        assertTrue(Screens.texts(results.getWindow().getDecorView()).contains("没有搜索结果，请更换关键词后重试！"));
    }
}
