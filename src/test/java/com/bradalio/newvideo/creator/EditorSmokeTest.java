package com.bradalio.newvideo.creator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorSmokeTest {
    @Test
    public void opens() throws Exception {
        MainActivity editor = EditorTestSupport.openEditor(EditorTestSupport.video("v", 6000), EditorTestSupport.image("i", 3000));
        assertEquals(2, editor.mediaList.size());
    }
}
