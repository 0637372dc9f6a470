package com.hd.factory.sp.car;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void mainScreenStarts() {
        ActivityMain main = startSynced();
        pickCategory(main, "All");
        assertEquals(8, shown(main.mFragmentNew).size());
        System.out.println(shown(main.mFragmentNew));
    }
}
