package com.elveria.im;

import com.elveria.im.ui.activity.MainActivity;

import org.junit.Test;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void loginOpensTheMeScreen() {
        MainActivity main = loginAs("13800000001", "123456");
        assertEquals("10001", RongIM.getInstance().getCurrentUserId());
        assertEquals("小明", text(main, R.id.mine_name));
    }
}
