package com.example.directorytree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithThePlaceholderAndTheFilterTextDisabled() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("这里将显示目录树...", ((TextView) activity.findViewById(R$id.tvResultTree)).getText().toString());
        assertFalse(activity.findViewById(R$id.etFilterText).isEnabled());
    }
}
